/*
 * Hands out the app's service implementations through one shared default instance. Each getter
 * builds a new provider object on every call, so nothing returned here is shared between callers.
 * The instance itself holds no state beyond the static default.
 */
package elreno.manager;

import elreno.service.AccountService;
import elreno.service.BeaconService;
import elreno.service.CommunicationsService;
import elreno.service.ConfigurationService;
import elreno.service.ContentAssetService;
import elreno.service.EventService;
import elreno.service.LeagueService;
import elreno.service.OrganizationService;
import elreno.service.PlayerService;
import elreno.service.PushService;
import elreno.service.ReferenceService;
import elreno.service.StatEventService;
import elreno.service.TeamService;
import elreno.service.VenueService;
import elreno.service.provider.AccountServiceProvider;
import elreno.service.provider.BeaconServiceProvider;
import elreno.service.provider.CommunicationsServiceProvider;
import elreno.service.provider.ConfigurationServiceProvider;
import elreno.service.provider.ContentAssetServiceProvider;
import elreno.service.provider.EventServiceProvider;
import elreno.service.provider.LeagueServiceProvider;
import elreno.service.provider.OrganizationServiceProvider;
import elreno.service.provider.PlayerServiceProvider;
import elreno.service.provider.PushServiceProvider;
import elreno.service.provider.ReferenceServiceProvider;
import elreno.service.provider.StatEventServiceProvider;
import elreno.service.provider.TeamServiceProvider;
import elreno.service.provider.VenueServiceProvider;

public class ServiceManager {
	/**
	 * Created eagerly when the class loads; getDefault always returns this same object.
	 */
	private static ServiceManager defaultFactory = new ServiceManager();

	/**
	 * Protected rather than private, which allows subclasses, while other code reaches the
	 * instance through getDefault.
	 */
	protected ServiceManager() {}

	public static ServiceManager getDefault() {
		return defaultFactory;
	}

	public ContentAssetService getContentAssetService() {
		return new ContentAssetServiceProvider();
	}

	public StatEventService getStatEventService() {
		return new StatEventServiceProvider();
	}

	public TeamService getTeamService() {
		return new TeamServiceProvider();
	}

	public VenueService getVenueService() {
		return new VenueServiceProvider();
	}

	public LeagueService getLeagueService() {
		return new LeagueServiceProvider();
	}
	
	public PlayerService getPlayerService() {
		return new PlayerServiceProvider();
	}

	public AccountService getAccountService() {
		return new AccountServiceProvider();
	}

	public CommunicationsService getCommunicationsService() {
		return new CommunicationsServiceProvider();
	}

	public ConfigurationService getConfigurationService() {
		return new ConfigurationServiceProvider();
	}

	/**
	 * A new PushServiceProvider each call; PushManager keeps one in a field, while its other
	 * methods fetch a fresh one each time.
	 */
	public PushService getPushService() {
		return new PushServiceProvider();
	}

	public EventService getEventService() {
		return new EventServiceProvider();
	}

	public OrganizationService getOrganizationService() {
		return new OrganizationServiceProvider();
	}

	public ReferenceService getReferenceService() {
		return new ReferenceServiceProvider();
	}
	
	public BeaconService getBeaconService() {
		return new BeaconServiceProvider();
	}

}
