/*
 * Static lookups of configuration strings, with no state of their own. Per-environment core and
 * content URLs are read by resource name through ResourceUtil's branded lookup. Authentication
 * headers and identifiers come from string resources through LocalizedStringUtil. The current
 * core, content, auth-header and stats values are delegated to EnvironmentUtils with type 5. The
 * EVS app id and host URL switch between cloud and local resources according to ElrenoSettings, so
 * they and eventHomeColored need ElrenoProxy to hold an initialized Application first.
 */
package elreno;

import com.melrera.elreno.core.R;

import elreno.util.EnvironmentUtils;
import elreno.util.LocalizedStringUtil;
import elreno.util.ResourceUtil;

public final class ElrenoConfig
{

    /**
     * Private constructor; the class only holds static accessors.
     */
    private ElrenoConfig()
    {
    }

    /**
     * Reads the dev02 core URL entry; the dev01 pair has its own methods below.
     */
    public static String fan30DevCoreUrl()
    {
        return ResourceUtil.getBrandedStringByName("fan360_dev02_core_url");
    }
    
    public static String fan360DevContentUrl()
    {
        return ResourceUtil.getBrandedStringByName("fan360_dev02_content_url");
    }

    /**
     * Each per-environment accessor resolves a branded string by name on every call; nothing is
     * cached here, so each call repeats the name lookup.
     */
    public static String fan360Dev01CoreUrl()
    {
        return ResourceUtil.getBrandedStringByName("fan360_dev01_core_url");
    }
    
    public static String fan360Dev01ContentUrl()
    {
        return ResourceUtil.getBrandedStringByName("fan360_dev01_content_url");
    }

    public static String fan360IntegrationCoreUrl()
    {
        return ResourceUtil.getBrandedStringByName("fan360_integration_core_url");
    }

    public static String fan360IntegrationContentUrl()
    {
        return ResourceUtil.getBrandedStringByName("fan360_integration_content_url");
    }

    public static String fan360CertCoreUrl()
    {
        return ResourceUtil.getBrandedStringByName("fan360_cert_core_url");
    }

    public static String fan360CertOldCoreUrl()
    {
        return ResourceUtil.getBrandedStringByName("fan360_cert_old_core_url");
    }

    public static String fan360CertOldContentUrl()
    {
        return ResourceUtil.getBrandedStringByName("fan360_cert_old_content_url");
    }

    public static String fan360CertContentUrl()
    {
        return ResourceUtil.getBrandedStringByName("fan360_cert_content_url");
    }

    public static String fan360DemoCoreUrl()
    {
        return ResourceUtil.getBrandedStringByName("fan360_demo_core_url");
    }

    public static String fan360DemoContentUrl()
    {
        return ResourceUtil.getBrandedStringByName("fan360_demo_content_url");
    }

    public static String fan360SupportCoreUrl()
    {
        return ResourceUtil.getBrandedStringByName("fan360_support_core_url");
    }

    public static String fan360SupportContentUrl()
    {
        return ResourceUtil.getBrandedStringByName("fan360_support_content_url");
    }

    public static String fan360TrainingCoreUrl()
    {
        return ResourceUtil.getBrandedStringByName("fan360_training_core_url");
    }

    public static String fan360TrainingContentUrl()
    {
        return ResourceUtil.getBrandedStringByName("fan360_training_content_url");
    }

    public static String fan360PreprodCoreUrl()
    {
        return ResourceUtil.getBrandedStringByName("fan360_preprod_core_url");
    }

    public static String fan360PreprodContentUrl()
    {
        return ResourceUtil.getBrandedStringByName("fan360_preprod_content_url");
    }

    public static String fan360ProdCoreUrl()
    {
        return ResourceUtil.getBrandedStringByName("fan360_prod_core_url");
    }

    public static String fan360ProdContentUrl()
    {
        return ResourceUtil.getBrandedStringByName("fan360_prod_content_url");
    }

    /**
     * Prod and dev authentication headers are fixed string resources, independent of the
     * environment chosen through EnvironmentUtils.
     */
    public static String fan360ProdAuthenticationHeader()
    {
        return LocalizedStringUtil.getStringResource(R.string.config_fan360_core_prod_authentication_header);
    }
    
    public static String fan360DevAuthenticationHeader()
    {
        return LocalizedStringUtil.getStringResource(R.string.config_fan360_core_dev_authentication_header);
    }
    
    /**
     * The current-environment accessors all pass the same type 5 to EnvironmentUtils for core URL,
     * auth header, content URL and stats URL.
     */
    public static String fan360CoreUrl()
    {
        return EnvironmentUtils.getCoreUrlForType(5);
    }

    public static String fan360CoreAuthenticationHeader()
    {
        return EnvironmentUtils.getAuthHeaderForType(5);
    }
    
    public static String fan360ContentUrl()
    {
        return EnvironmentUtils.getContentUrlForType(5);
    }

    public static String fan360NHLWebStatsUrl()
    {
        return EnvironmentUtils.getNHLWebStatsUrlForType(5);
    }

    /**
     * ElrenoProxy passes this mnemonic to the application configuration manager and, for a single
     * organization, to the global data load.
     */
    public static String organizationMnemonic()
    {
        return LocalizedStringUtil.getStringResource(R.string.config_organization_mnemonic);
    }

    public static String serviceName()
    {
        return LocalizedStringUtil.getStringResource(R.string.config_service_name);
    }

    /**
     * Chooses the cloud or local app id from the EVS cloud-server setting; getSettings() returns
     * null until ElrenoProxy.initElrenoApplication has run, so an earlier call throws
     * NullPointerException.
     */
    public static String evsAppId()
    {
        if (ElrenoProxy.getInstance().getSettings().getEVSUseCloudServer())
            return LocalizedStringUtil.getStringResource(R.string.config_evs_cloud_app_id);
        else
            return LocalizedStringUtil.getStringResource(R.string.config_evs_local_app_id);
    }

    /**
     * The same setting decides the host URL, so the app id and host URL come from the same side as
     * long as the setting does not change between the two calls.
     */
    public static String evsHostUrl()
    {
        if (ElrenoProxy.getInstance().getSettings().getEVSUseCloudServer())
            return LocalizedStringUtil.getStringResource(R.string.config_evs_cloud_host_url);
        else
            return LocalizedStringUtil.getStringResource(R.string.config_evs_local_host_url);
    }

    /**
     * The upstream root id and episode id are read from the local resources only, whatever the
     * cloud setting says.
     */
    public static String evsUpstreamRootId()
    {
        return LocalizedStringUtil.getStringResource(R.string.config_evs_local_upstream_root_id);
    }

    public static String evsEpisodeId()
    {
        return LocalizedStringUtil.getStringResource(R.string.config_evs_local_test_episode_id);
    }

    /**
     * Resolves the branded bool resource id by name, then reads the value through the application
     * context, which exists only once ElrenoProxy holds an Application.
     */
    public static boolean eventHomeColored()
    {
        return ElrenoProxy.getInstance().getApplicationContext().getResources().getBoolean(
                ResourceUtil.getBrandedResourceIdByName("home_calendar_colored", ResourceUtil.ResourceType.BOOL ));
    }

}
