/*
 * Robolectric tests of the service layer against the WebServiceStandIn server. They cover the
 * organization lookup's response cache and its expiry by file age, and a failed sign-in reported
 * through ServiceCallback's unauthorized handler as an HttpTaskError with the parsed service
 * error. A third test reads the string cache after it was closed and cleared. setUp launches the
 * app and then clears the recorded requests, so each test counts only its own calls. The helpers
 * wait on a callback by calling settle until a list fills.
 */
package elreno.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.AuthenticationRequest;
import com.melrera.elreno.fan360.organization.Organization;
import com.melrera.fan360.error.Fan360ErrorType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import elreno.ElrenoProxy;
import elreno.StartApp;
import elreno.cache.MemDiskCacheManager;
import elreno.cache.StringCacheManager;
import elreno.manager.ServiceManager;
import elreno.task.HttpTaskError;
import elreno.task.TaskError;
import stub.service.WebServiceStandIn;

/** The HTTP task, its error parsing and the response cache, through the app's own services. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTasksTest
{
    private WebServiceStandIn mStandIn;

    @Before
    public void setUp()
    {
        StartApp.launch(2); // the app's configuration names the organization the account calls go to
        mStandIn = WebServiceStandIn.start(Integer.getInteger("standin.port", 8089));
        // Clears what start-up requested, so organizationRequests counts from zero.
        mStandIn.clearRequests();
    }

    @Test
    public void organizationIsServedFromTheCacheInsideItsPolicyAndRefetchedAfterIt()
    {
        // Start-up loaded and cached it already.
        assertEquals("jazz", loadOrganization().mnemonic);
        // Zero requests shows that this load was answered from the cache.
        assertEquals(0, organizationRequests());

        // Seven days is the organization's policy: age the cached entry past it.
        String url = mStandIn.getCoreUrl() + "organizations?mnemonic=jazz";
        File cacheDir = ElrenoProxy.getInstance().getStringCacheManager().getCacheDir();
        // The disk entry is named by the hashed URL plus the .0 suffix.
        File entry = new File(cacheDir, MemDiskCacheManager.hashKeyForDisk(url) + ".0");
        // Eight days back: 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms, one day past the policy.
        assertTrue(entry.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000));

        assertEquals("jazz", loadOrganization().mnemonic);
        // Exactly one new request: the stale entry is fetched again once.
        assertEquals(1, organizationRequests());
    }

    @Test
    public void wrongPasswordComesBackAsUnauthorizedHttpErrorWithTheServiceError()
    {
        final List<TaskError> errors = new ArrayList<TaskError>();
        // A one-element array, so the anonymous callback can set it; both handlers add to errors,
        // so the list fills whichever one runs.
        final boolean[] unauthorized = new boolean[1];
        AuthenticationRequest request = new AuthenticationRequest();
        request.username = "fan@example.com";
        request.secret = "not-the-password";
        ServiceManager.getDefault().getAccountService().authenticateMember(request, new ServiceCallback<Account>()
        {
            @Override
            protected boolean handleUnauthorizedError(TaskError error)
            {
                unauthorized[0] = true;
                errors.add(error);
                return true;
            }

            @Override
            public boolean handleAnyError(TaskError error)
            {
                errors.add(error);
                return true;
            }
        });
        awaitNonEmpty(errors);

        assertTrue(unauthorized[0]);
        TaskError error = errors.get(0);
        assertTrue(error instanceof HttpTaskError);
        // An HttpTaskError with status 401 and a parsed service error of type AUTHORIZATION; the
        // error message is shown if no service error was parsed.
        assertEquals(401, error.getCode());
        assertNotNull(error.getMessage(), error.getFan360Error());
        assertEquals(Fan360ErrorType.AUTHORIZATION, error.getFan360Error().type);
    }

    @Test
    public void clearingTheClosedStringCacheLeavesLaterReadsAnswering() throws Exception
    {
        // Guards clearCache on a closed disk cache, which left readers waiting forever.
        final StringCacheManager cache = ElrenoProxy.getInstance().getStringCacheManager();
        // The order matters: close, then clear, then a read on another thread.
        cache.close();
        cache.clearCache();

        // The read runs on its own thread through a FutureTask, so a hang surfaces as a
        // TimeoutException after 5 s instead of blocking; an absent key must give null.
        FutureTask<String> read = new FutureTask<String>(() -> cache.get("absent-key"));
        Thread reader = new Thread(read);
        reader.setDaemon(true); // a hung read must not keep the test JVM alive
        reader.start();
        assertNull(read.get(5, TimeUnit.SECONDS));
        // Reopens the disk cache, which belongs to the shared ElrenoProxy instance.
        cache.initDiskCache();
    }

    private Organization loadOrganization()
    {
        final List<Organization> result = new ArrayList<Organization>();
        // Collects what the success callback receives; awaitNonEmpty waits for it, and the first
        // organization is returned.
        ServiceManager.getDefault().getOrganizationService().getOrganizationByMnemonic("jazz",
                new ServiceCallback<List<Organization>>()
                {
                    @Override
                    public void onSuccess(List<Organization> organizations)
                    {
                        result.addAll(organizations);
                    }
                });
        awaitNonEmpty(result);
        return result.get(0);
    }

    private int organizationRequests()
    {
        // Counts the organization lookups by prefix among the lines recorded since setUp.
        int count = 0;
        for (String line : mStandIn.requests())
        {
            if (line.startsWith("GET /core/organizations?mnemonic=jazz"))
            {
                count++;
            }
        }
        return count;
    }

    private static void awaitNonEmpty(List<?> list)
    {
        // At most 100 rounds of settle(50), about 5 s, then fails with "no callback" if the list
        // is still empty.
        for (int i = 0; i < 100 && list.isEmpty(); i++)
        {
            StartApp.settle(50);
        }
        assertFalse("no callback", list.isEmpty());
    }
}
