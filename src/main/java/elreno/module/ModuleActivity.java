/*
 * Adds a left navigation drawer with a profile header and, in multisport apps, a right drawer for
 * switching organization, on top of the base activity's extras check, progress and toast helpers.
 * The base onCreate runs parseExtras, which reads the root and home flags, before the layout is
 * set. onPostCreate then finds the drawer views, builds the header, wires the drawer toggle and
 * enables up navigation. onResume starts background fetching and refreshes the header from the
 * sign-in and account state. The root flag decides whether the home button toggles the drawer or
 * acts as back, and mSwitchingContext links an organization switch to back presses.
 */
package elreno.module;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;
import com.melrera.elreno.fan360.menu.DrawerMenu;
import com.melrera.elreno.fan360.menu.MenuFeature;
import com.melrera.elreno.fan360.organization.OrganizationRelationship;

import elreno.OS;
import elreno.ElrenoProxy;
import elreno.domain.Updatable;
import elreno.manager.AuthenticationManager;
import elreno.manager.CommunicationsManager;
import elreno.manager.EventManager;
import elreno.manager.ModuleManager;
import elreno.module.auth.SignInSelectionActivity;
import elreno.module.main.StartupActivity;
import elreno.module.main.view.DrawerMenuView;
import elreno.module.main.view.MultisportDrawerMenuView;
import elreno.module.profile.ProfileActivity;
import elreno.module.profile.UnauthenticatedUserSettingsActivity;
import elreno.task.RemoteCountdownTaskCallback;
import elreno.task.TaskError;
import elreno.view.SimpleAssetImageView;

/**
 * Most activity classes within Elreno subclass this class in order to inherit
 * side-nav functionality from Elreno.
 */
public abstract class ModuleActivity extends ElrenoActivity implements DrawerMenuView.OnClickListener,
                                                                        DrawerMenuView.OnLongClickListener,
                                                                        View.OnLongClickListener, Updatable {

    /**
     * Log tag; only checkPlayServices writes with it, when the device cannot recover.
     */
    private static final String TAG = "ModuleActivity";

    /**
     * Intent extra flag key used to designate whether the activity should be
     * treated as the root activity in a module, thereby causing top-level
     * behavior specific to "the root."
     */
    public static final String ROOT_FLAG_KEY = "isRoot";

    /**
     * Set from the ROOT_FLAG_KEY extra in parseExtras. When true, the home button goes to the
     * drawer toggle, and a back press from a root that is not home opens the home module instead
     * of leaving.
     */
    public boolean isRoot = false;

    /**
     * Intent extra flag key used to designate whether the activity should be
     * treated as the app's home module.
     */
    public static final String HOME_FLAG_KEY = "isHome";

    /**
     * Set from the HOME_FLAG_KEY extra and read only together with isRoot in onBackPressed, so a
     * root that is also home does a normal back press.
     */
    public boolean isHome = false;

    /**
     * Action bar title captured when a drawer opens and restored when one closes; it starts empty,
     * so a close with no earlier open sets an empty title.
     */
    private CharSequence mTitle = "";
    /**
     * These three views are looked up in onPostCreate and are null when the subclass layout lacks
     * the matching id, which most methods check for.
     */
    public DrawerLayout drawerLayout;
    public DrawerMenuView drawerMenuView;
    public MultisportDrawerMenuView multisportDrawer;
    /**
     * Header widgets set in initSideNavHeader only when a drawer menu view exists; otherwise they
     * stay null.
     */
    private SimpleAssetImageView mSideNavProfileImage;
    private TextView mSideNavProfileName;
    private ImageView mSideNavUnathenticatedSettingsButton;

    /**
     * True from the start of an organization switch until its countdown completes or a back press
     * cancels it.
     */
    private boolean mSwitchingContext;
    /**
     * Created in initializeSideNav; stays null when the layout lacks the drawer layout or the
     * drawer menu view.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Set in onPostCreate when initializeSideNav built no toggle; a later initializeSideNav that
     * does build one runs initUpNavigation again.
     */
    private boolean mNeedsUpInit;
    /**
     * Set when onCreate redirects to the startup activity; onResume then skips loading the
     * account.
     */
    private boolean mReinitializing;

    /**
     * Request code for determining whether a needed Google Play Services APK is
     * missing.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without initialized global state the activity clears its task, opens StartupActivity and
        // finishes. super.onCreate still runs, since Android requires it, and so parseExtras still
        // runs too.
        if (!ElrenoProxy.getInstance().isInitialized()) {
            mReinitializing = true;
            // NEW_TASK with CLEAR_TASK drops every activity in the task, so the startup activity
            // becomes its only one.
            Intent intent = new Intent(this, StartupActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        // The base onCreate runs parseExtras before setting the layout, so isRoot and isHome are
        // already known by onPostCreate.
        super.onCreate(savedInstanceState);

    }

    @Override
    public void parseExtras(Bundle extras) {
        // Must stay first: ElrenoActivity.onCreate throws IllegalStateException if the base
        // parseExtras never ran.
        super.parseExtras(extras);

        // Null extras or a missing key leave the flag at its default of false.
        if (extras != null) {
            if (extras.containsKey(HOME_FLAG_KEY)) {
                isHome = extras.getBoolean(HOME_FLAG_KEY);
            }
            if (extras.containsKey(ROOT_FLAG_KEY)) {
                isRoot = extras.getBoolean(ROOT_FLAG_KEY);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // At most one manager starts per resume: the event manager starts only when the
        // communications manager is null or already recurring. For example, a first resume starts
        // communications and a later one starts events.
        CommunicationsManager commMan = ElrenoProxy.getInstance().getCommunicationsManager();
        EventManager eventManager = ElrenoProxy.getInstance().getEventManager();
        if(commMan != null && !commMan.isRecurring()) {
            commMan.startRecurringFetch();
        }
        else if(eventManager != null && !eventManager.isRecurring()) {
            eventManager.startRecurringFetch();
        }

        AuthenticationManager manager = ElrenoProxy.getInstance().getAuthenticationManager();
        if(manager.isAuthenticated()) {
            Account account = ElrenoProxy.getInstance().getAccountManager().getAccount();
            // Signed in but the account is not loaded yet, so load it, unless this activity is
            // already being replaced by the startup activity.
            if(account == null) {
                if(!mReinitializing) {
                    String userId = manager.getAuthenticatedCustomerId();
                    String token = manager.getSessionToken();
                    // The callback fires once all load tasks finish; the header updates only if
                    // the account now exists, and a failure shows an error toast.
                    ElrenoProxy.getInstance().initElrenoForAccount(userId, token,
                            new RemoteCountdownTaskCallback() {
                        @Override
                                protected void onCountdownComplete() {
                                    Account account = ElrenoProxy.getInstance().getAccountManager().getAccount();
                                    if(account != null) {
                                        updateSideNavForAccount(account);
                                    }
                        }
                        @Override
                        public void onError(TaskError error) {
                                    showStatusError(R.string.login_user_load_error);
                        }
                    });
                }
            }
            else {
                // Account already loaded, so refresh the header now and let the multisport drawer
                // rebuild.
                updateSideNavForAccount(account);
                if(multisportDrawer != null)
                    multisportDrawer.reinitialize();
            }
        }
        else {
            // Signed-out header: a sign-in prompt, no avatar, and a settings button offered only
            // when push is available.
            if(mSideNavProfileName != null)
                mSideNavProfileName.setText(R.string.drawer_menu_sign_in);
            if(mSideNavProfileImage != null)
                mSideNavProfileImage.setVisibility(View.GONE);
            if(ElrenoProxy.getInstance().hasPush() && mSideNavUnathenticatedSettingsButton != null) {
                mSideNavUnathenticatedSettingsButton.setVisibility(View.VISIBLE);
                mSideNavUnathenticatedSettingsButton.setEnabled(true);
                mSideNavUnathenticatedSettingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(ModuleActivity.this, UnauthenticatedUserSettingsActivity.class));
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The right-drawer icon is added only when both drawers exist and the app is multisport;
        // its taps reach onOptionsItemSelected.
        if(getDrawerLayout() != null && multisportDrawer != null && ElrenoProxy.getInstance().isMultisport())
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.right_nav_icon, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Joins given, middle and surname with single spaces, skipping empty parts; given "Ana", empty
     * middle and surname "Ruiz" gives "Ana Ruiz". The header widgets exist whenever drawerMenuView
     * does, since initSideNavHeader builds them then.
     */
    private void updateSideNavForAccount(Account account) {
        if(getDrawerMenuView() != null) {

            StringBuilder name = new StringBuilder(account.givenName);

            if(!TextUtils.isEmpty(account.middleName)) {
                name.append(' ').append(account.middleName);
            }

            if(!TextUtils.isEmpty(account.surname)) {
                name.append(' ').append(account.surname);
            }

            updateProfileName(name.toString());

            if(account.hasProfileAsset()) {
                // && binds tighter than ||, so the image loads when the asset id is set and
                // differs from the tag of the last load, or whenever an external link is set. Id
                // "a1" with tag "a1" and no link skips the reload; the same with a link reloads.
                if(!TextUtils.isEmpty(account.getProfileAssetId())
                        && (mSideNavProfileImage.getTag() == null || !mSideNavProfileImage.getTag().equals(
                                account.getProfileAssetId())) || !TextUtils.isEmpty(account.getProfileAsset().externalLink)){
                    mSideNavProfileImage.loadAsset(account.getProfileAsset());
                    // The tag records the loaded asset id so later resumes skip reloading the same
                    // image.
                    if(!TextUtils.isEmpty(account.getProfileAssetId()))
                        mSideNavProfileImage.setTag(account.getProfileAssetId());
                }
            }
            else {
                mSideNavProfileImage.setVisibility(View.GONE);
            }
            // Signed-in users never see the signed-out settings button.
            mSideNavUnathenticatedSettingsButton.setVisibility(View.GONE);
            mSideNavUnathenticatedSettingsButton.setEnabled(false);
        }
    }

    /**
     * A null bitmap hides the avatar; otherwise it is shown. Needs the header to exist.
     */
    public void updateProfileBitmap(Bitmap result){
        if(result == null)
            mSideNavProfileImage.setVisibility(View.GONE);
        else {
            mSideNavProfileImage.setImageBitmap(result);
            mSideNavProfileImage.setVisibility(View.VISIBLE);
        }
    }

    public void updateProfileName(String name){
        mSideNavProfileName.setText(name);
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public DrawerMenuView getDrawerMenuView() {
        return drawerMenuView;
    }

    /**
     * Subclasses that require special behavior when the side-nav is displayed
     * should override this method.
     */
    public void onDrawerMenuOpened() {

    }

    /**
     * Subclasses that require special behavior when the side-nav is hidden
     * should override this method.
     */
    public void onDrawerMenuClosed() {

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The base onCreate has already set the layout, so these lookups find the subclass's
        // views.
        drawerLayout        = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerMenuView      = (DrawerMenuView) findViewById(R.id.drawerMenuView);
        multisportDrawer    = (MultisportDrawerMenuView)findViewById(R.id.multisportDrawerLayout);

        // Order matters: the header, then the menu and toggle, then up navigation, which can sync
        // the toggle only once it exists.
        initSideNavHeader();
        initializeSideNav();

        if(mDrawerToggle == null)
            mNeedsUpInit = true;

        initUpNavigation();
    }

    /**
     * Initialize side nav features that need to be refreshed whenever the nav is toggled
     */
    private void initializeSideNav() {
        /*
         * Note that these objects come from the Support package.
         */
        final DrawerLayout drawerLayout = getDrawerLayout();
        // Both views are required; without them no toggle, multisport setup or menu is wired.
        final DrawerMenuView drawerMenuView = getDrawerMenuView();
        if (drawerLayout != null && drawerMenuView != null) {

            // A null menu leaves the drawer view without items or a click listener.
            DrawerMenu drawerMenu = ElrenoProxy.getInstance().getModuleManager().getDrawerMenu();

            if (drawerMenu != null) {
                drawerMenuView.setDrawerMenu(drawerMenu);
                drawerMenuView.setMenuOnClickListener(this);
            }

            drawerLayout.requestTransparentRegion(drawerLayout);
            // Reads the drawer icon from the theme's actionBarMenuIcon attribute, giving 0 when
            // unset; recycle releases the styled array.
            TypedArray styledAttributes = getTheme().obtainStyledAttributes(R.style.AppTheme,
                    new int[]{R.attr.actionBarMenuIcon });
            int attributeResourceId = styledAttributes.getResourceId(0, 0);
            styledAttributes.recycle();

            mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, attributeResourceId, R.string.drawer_open,
                R.string.drawer_closed) {
                // mState holds the latest drawer state; lastLeft and lastRight hold each drawer's
                // previous slide offset, from 0 closed to 1 open.
                private int mState;
                private float lastLeft, lastRight;

                /**
                 * Default callback for when a drawer is closed.
                 */
                @Override
                public void onDrawerClosed(View view) {
                    if (getActionBar() != null) {
                        getActionBar().setTitle(mTitle);
                    }
                }

                /**
                 * Default callback for when a drawer is opened.
                 */
                @Override
                public void onDrawerOpened(View drawerView) {
                    if (getActionBar() != null) {
                        mTitle = getActionBar().getTitle();
                    }
                }

                /**
                 * Closes the opposite drawer when one drawer settles open over it.
                 */
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    // Only the left drawer's slides reach the toggle, so its icon follows that
                    // drawer and not the multisport one.
                    if (drawerView == drawerMenuView) {
                        // When the left drawer settles open with a rising offset while the right
                        // one is open, the right one is closed; post defers this until the current
                        // slide callback returns.
                        if (multisportDrawer != null && mState == DrawerLayout.STATE_SETTLING && slideOffset > lastLeft && drawerLayout.isDrawerOpen(multisportDrawer)) {
                            drawerLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    drawerLayout.closeDrawer(multisportDrawer);
                                }
                            });
                        }
                        // A previous offset of 0 means the drawer was closed, so the first
                        // movement counts as opening; an offset of 0 means it is fully closed
                        // again.
                        if (lastLeft == 0f) {
                            onDrawerMenuOpened();
                        }
                        if (slideOffset == 0f) {
                            onDrawerMenuClosed();
                        }
                        lastLeft = slideOffset;
                        super.onDrawerSlide(drawerView, slideOffset);
                    }
                    else if(drawerView == multisportDrawer) {
                        if (mState == DrawerLayout.STATE_SETTLING && slideOffset > lastRight && drawerLayout.isDrawerOpen(drawerMenuView)) {
                            drawerLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    drawerLayout.closeDrawer(drawerMenuView);
                                }
                            });
                        }
                        lastRight = slideOffset;
                    }
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                    mState = newState;
                }
            };

            // The toggle becomes the layout's only drawer listener, receiving every slide, open
            // and close event.
            drawerLayout.setDrawerListener(mDrawerToggle);

            initializeMultisportMenu();

            if(mNeedsUpInit)
                initUpNavigation();
        }

    }

    private void initializeMultisportMenu() {
        if(getDrawerLayout() != null && multisportDrawer != null) {
            // Non-multisport apps remove the right drawer from the layout, though the field still
            // refers to the view.
            if(!ElrenoProxy.getInstance().isMultisport()) {
                drawerLayout.removeView(multisportDrawer);
            }
            else {
                multisportDrawer.setOnOrganizationSelectedListener(new MultisportDrawerMenuView.OnOrganizationSelectedListener() {
                    @Override
                    public void onOrganizationSelected(OrganizationRelationship org) {
                        // A null or already-current organization only closes the drawer; a
                        // different one shows a progress dialog, marks the switch and loads that
                        // organization's global data by mnemonic.
                        if(org != null) {
                            if(!org.organizationId.equals(ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId())) {
                                showDialogProgress();
                                mSwitchingContext = true;
                                ElrenoProxy.getInstance().initGlobalElrenoData(org.mnemonic, new RemoteCountdownTaskCallback() {

                                    @Override
                                    protected void onError(TaskError error) {
                                        showStatusError(R.string.status_msg_generic_error);
                                    }

                                    @Override
                                    protected void onCountdownComplete() {
                                        // When loading finishes, the home module opens unless this
                                        // activity is finishing; a load error shows a toast.
                                        mSwitchingContext = false;
                                        if (!isFinishing()) {
                                            Intent intent = ModuleManager.getIntentForSideNavType(ConfigFeatureTypeCode.HOME);
                                            startActivityNoAnimation(intent);
                                        }
                                    }

                                });
                            }
                        }
                        drawerLayout.closeDrawer(multisportDrawer);
                    }
                });
                multisportDrawer.setOnHeaderSelectedListener(new MultisportDrawerMenuView.OnHeaderSelectedListenr() {
                    @Override
                    public void onHeaderSelected(int position) {
                        // Position 0 opens the profile for signed-in users only, then closes all
                        // drawers after the current event.
                        if(position == 0 && ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated()) {
                            startActivityNoAnimation(new Intent(ModuleActivity.this, ProfileActivity.class));
                            drawerLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    drawerLayout.closeDrawers();
                                }
                            });
                        }
                    }
                });
            }

        }
    }

    /**
     * setBackground needs API level 16, so older versions take the setBackgroundDrawable branch.
     */
    @SuppressLint("NewApi")
    private void initSideNavHeader() {
        if(getDrawerMenuView() != null) {
            DrawerMenuView view = getDrawerMenuView();
            View header  = LayoutInflater.from(this).inflate(R.layout.drawer_menu_header, view, false);
            mSideNavProfileImage = (SimpleAssetImageView)header.findViewById(R.id.profileImage);
            mSideNavProfileName = (TextView)header.findViewById(R.id.profileName);
            mSideNavUnathenticatedSettingsButton = (ImageView)header.findViewById(R.id.settingsButton);

            int[] attrSet = new int[] { android.R.attr.listChoiceBackgroundIndicator };
            TypedArray ta = getTheme().obtainStyledAttributes(attrSet);
            // Starts from the theme's list selector and adds a black drawable for the enabled
            // state; a StateListDrawable picks its first matching state, so this one is checked
            // after the existing ones.
            StateListDrawable selector = (StateListDrawable)ta.getDrawable(0);
            selector.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(Color.BLACK));
            if(OS.hasJellyBeanLevel16()) {
                header.setBackground(selector);
            }
            else {
                header.setBackgroundDrawable(selector);
            }
            ta.recycle();


            // Header taps open the profile or sign-in; long presses go to onLongClick, which does
            // not consume them.
            view.addHeaderView(header);
            header.setOnClickListener(mProfileClicked);
            header.setOnLongClickListener(this);
        }
    }

    private void initUpNavigation() {
        /*
         * Enables the up button and, for root activities, syncs the drawer toggle.
         */
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);

            // Only root activities sync the toggle, which swaps the up arrow for the drawer icon;
            // others keep the up arrow.
            if (mDrawerToggle != null) {
                if(isRoot)
                    mDrawerToggle.syncState();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Keeps the toggle's indicator in step with the new configuration.
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For roots the toggle handles the home button by opening or closing the drawer; non-roots
        // treat home as back.
        if (isRoot && mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else {
            if (!isRoot && item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
            // Toggles the right drawer; the item exists only when onCreateOptionsMenu added it.
            if(item.getItemId() == R.id.rightNavIcon) {
                if(drawerLayout.isDrawerOpen(multisportDrawer))
                    drawerLayout.closeDrawer(multisportDrawer);
                else
                    drawerLayout.openDrawer(multisportDrawer);
            }
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMenuItemClick(MenuFeature item) {
        ConfigFeatureTypeCode type = item.key;

        // Tapping the module already shown only closes the drawers; any other module starts
        // without animation and closes the left drawer.
        if (type == ModuleManager.getTypeFromIntent(getIntent())) {
            getDrawerLayout().closeDrawers();
        } else {
            Intent intent = ModuleManager.getIntentForSideNavType(type);
            startActivityNoAnimation(intent);
            getDrawerLayout().closeDrawer(getDrawerMenuView());

        }
    }

    @Override
    public void onMenuItemLongClick(MenuFeature item) {
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onBackPressed() {
        /*
         * when the user hits back from a root activity that isn't home, bring
         * them back to the home module, else do a regular back press.
         */
        if (isRoot && !isHome) {
            Intent intent = ModuleManager.getIntentForSideNavType(ConfigFeatureTypeCode.HOME);
            startActivityNoAnimation(intent);
        } else {
            // A pending organization switch is cancelled and its flag cleared before the normal
            // back press.
            if(mSwitchingContext) {
                //On Back press while switching organizations, the pending initialization task is stopped
                ElrenoProxy.getInstance().cancelContextSwitch();
                mSwitchingContext = false;
            }
            super.onBackPressed();
        }
    }

    /**
     * @see elreno.domain.Updatable#update()
     */
    @Override
    public void update() {
        // implement in subclasses
    }

    /******************************************************************************************
     *      GooglePlay Services check
     ******************************************************************************************/

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    protected boolean checkPlayServices() {
        // Returns true only on SUCCESS. A recoverable error shows the Play services dialog tied to
        // the request code, any other error finishes the activity, and both return false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }


    /**
     * Signed-in users go to their profile; others go to sign-in selection, with this activity's
     * intent put under the AuthenticatedIntent extra. The left drawer then closes.
     */
    private View.OnClickListener mProfileClicked = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent = null;
            if(ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated())
                intent = new Intent(ModuleActivity.this, ProfileActivity.class);
            else
                intent = new Intent(ModuleActivity.this, SignInSelectionActivity.class)
                                .putExtra("AuthenticatedIntent", ModuleActivity.this.getIntent());
            startActivityNoAnimation(intent);
            getDrawerLayout().closeDrawer(getDrawerMenuView());
        }
    };

}
