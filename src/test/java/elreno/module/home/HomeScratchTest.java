package elreno.module.home;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.StartApp;
import stub.service.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScratchTest
{
    @Test
    public void guest() throws Exception
    {
        ElrenoProxy.getInstance().getSettings().setApplicationFirstLaunch(false);
        List<Activity> sc = StartApp.launch(3);
        dump(sc, "guest");
        elreno.module.ModuleActivity home = (elreno.module.ModuleActivity) sc.get(2);
        home.getDrawerLayout().openDrawer(home.getDrawerMenuView(), false);
        StartApp.settle(200);
        StartApp.screenshot(home, "h9-drawer");
    }

    @Test
    public void signed() throws Exception
    {
        WebServiceStandIn s = WebServiceStandIn.start(Integer.getInteger("standin.port", 8089));
        HttpURLConnection c = (HttpURLConnection) new URL(s.getCoreUrl()
                + "organizations/org-jazz/accounts/users/sessions").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        OutputStream out = c.getOutputStream();
        out.write(("{\"username\":\"fan@example.com\",\"secret\":\"jazz1234\"}").getBytes("UTF-8"));
        out.close();
        JsonNode account = new ObjectMapper().readTree(c.getInputStream());
        ElrenoProxy.getInstance().getSettings().setActiveFanId(account.path("id").asText());
        ElrenoProxy.getInstance().getSettings().setActiveFanAuthToken(account.path("sessionToken").asText());
        dump(StartApp.launch(3), "signed");
        HttpURLConnection g = (HttpURLConnection) new URL(s.getCoreUrl() + "organizations/org-jazz/customers/acct-demo/offers?limit=30").openConnection();
        g.setRequestProperty("X-Auth-Token", account.path("sessionToken").asText());
        String body = new java.util.Scanner(g.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        System.out.println("BODY " + body);
        try { System.out.println("PARSED " + elreno.util.JacksonUtil.fromJsonArray(body, com.melrera.elreno.fan360.communications.Offer.class)); } catch (Throwable t) { t.printStackTrace(System.out); }
    }

    private void dump(List<Activity> screens, String name) throws Exception
    {
        Activity home = screens.get(screens.size() - 1);
        StartApp.settle(3000);
        System.out.println(StartApp.describe(home));
        RecyclerView rv = (RecyclerView) home.findViewById(com.melrera.elreno.core.R.id.recyclerView);
        if (ElrenoProxy.getInstance().getCommunicationsManager() != null) System.out.println("OFFERS " + ElrenoProxy.getInstance().getCommunicationsManager().getOffers() + " ALL " + elreno.util.CommunicationsUtil.getCommunications());
        System.out.println("ITEMS " + rv.getAdapter().getItemCount());
        for (int i = 0; i < rv.getChildCount(); i++)
        {
            View v = rv.getChildAt(i);
            System.out.println("  #" + i + " " + v.getClass().getSimpleName() + " h=" + v.getHeight() + " " + StartApp.texts(v));
        }
        System.out.println("  -> " + StartApp.screenshot(home, "h9-" + name));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
        {
            System.out.println("Dialog: " + StartApp.texts(dialog.getWindow().getDecorView()));
        }
        System.out.println("REQ " + WebServiceStandIn.start(Integer.getInteger("standin.port", 8089)).requests());
    }
}
