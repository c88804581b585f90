/*
 * Shows the signed-in user's attendee profile: a photo with a blurred backdrop, name, company and
 * title, bio, social networks and, for events with matches, the search and offer match tags. Menu
 * items and buttons lead to editing the account, password and matches, managing meetings, opening
 * messages, logging out and deleting the account. All views are rebuilt in onResume, so returning
 * from an edit screen shows fresh data. Logout goes through the API task fragment when online,
 * which ends in onTaskFinished; otherwise it goes straight to localLogout. Account deletion calls
 * the API and also ends in localLogout. localLogout wipes the user, the token and stored messages,
 * then restarts at the splash screen.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.MatchItem;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.User;
import com.valreren.app.next.activity.ContentLoadingActivity;
import com.valreren.app.ui.widget.TagsView;
import com.valreren.app.ui.widget.button.CustomButtonView;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAccountActivity extends ContentLoadingActivity {


    View partInfoPhoto;
    View partTitleContent;
    /**
     * Taken once at construction. onResume reads the attendee from this instance, while
     * onCreateOptionsMenu fetches the user again each time.
     */
    User user = valrerenContext.getUserManager().getUser();
    Attendee attendee;

    TagsView matchSearch, matchOffer;
    View editAccountButton;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // The menu is inflated only when not loading; while loading, only what the superclass adds
        // is shown.
        if (!isLoading()) {

            getMenuInflater().inflate(R.menu.my_account, menu);


            // Hidden every time the menu is built, so this item is not shown from this menu.
            menu.findItem(R.id.action_edit_matches).setVisible(false);


            User user = valrerenContext.getUserManager().getUser();
            // For attendees flagged isExternal, the edit password item is hidden.
            if (user.getAttendee().isExternal) {
                menu.findItem(R.id.action_my_account_edit_password).setVisible(false);
            }


            MenuItem menuMeetings = menu.findItem(R.id.action_manage_meetings);
            // The meetings item is shown only if a section of type meetings_valreren exists for the
            // current event, and it then takes that section's name as its title.
            Section meetingSection = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("meetings_valreren", valrerenContext.getCurrentAppEvent().id);

            if (meetingSection != null) {
                menuMeetings.setVisible(true);
                menuMeetings.setTitle(meetingSection.name);
            } else {
                menuMeetings.setVisible(false);
            }


        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {
            case R.id.action_edit_matches:
                startActivity(new Intent(this, MatchEditActivity.class));
                return true;
            case R.id.action_logout:
                // Online logout is delegated to apiTaskFragment, and the screen is cleared when
                // onTaskFinished reports that task. Offline, local data is wiped at once.
                if (Tools.existConnection(this)) {
                    apiTaskFragment.logout();
                } else {
                    localLogout();
                }

                return true;
            case R.id.action_manage_meetings:
                // The section is looked up again at tap time; if none is found, the tap is still
                // consumed but nothing opens.
                Section section = valrerenContext.getDatabaseManager().getSectionRepository()
                        .findOneByType("meetings_valreren", valrerenContext.getCurrentAppEvent().id);

                if (section != null) {
                    valrerenContext.getSectionManager().startActivitySection(MyAccountActivity.this, section);
                }

                return true;


            case R.id.action_my_account_edit:
                startActivity(new Intent(this, MyAccountEditActivity.class));
                return true;

            case R.id.action_my_account_edit_password:
                startActivity(new Intent(this, MyAccountEditPasswordActivity.class));
                return true;
            case R.id.action_my_account_messages:
                Intent intent = new Intent(this, MessagesThreadListActivity.class);
                // Opens the messages list with false passed under the drawer extra key.
                intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
                startActivity(intent);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected Integer getDefaultLayout() {
        return R.layout.activity_my_account;
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Loading is cleared on every resume before the views are filled, which also makes the
        // full options menu available.
        setLoading(false);

        attendee = user.getAttendee();


        partInfoPhoto = findViewById(R.id.part_info_photo);

        // The attendee's photo object is used directly; only its URL may be null, which the
        // runnable checks.
        final String photoUrl = attendee.getPhotoObject().detailMediumRect;

        // For example, company "Foo" and title "Manager" give "Foo - Manager"; a null company
        // gives just the title.
        String partTitle = ((attendee.company != null ? attendee.company + " - " : "") + attendee.title);

        final View part_info_container = partInfoPhoto.findViewById(R.id.part_info_container);
        PartUtil.populatePartInfoPhoto(partInfoPhoto, attendee.name, partTitle, photoUrl, valrerenContext.getPhotoManager().getAttendeeDetailConfig(), new Runnable() {
            @Override
            public void run() {
                // The decoded photo is blurred and set at alpha 100 of 255 as the info container
                // background. With no URL or no bitmap, the background is left as it was.
                if (photoUrl != null) {

                    PhotoManager photoManager = valrerenContext.getPhotoManager();
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;


                    Bitmap bitmap = photoManager.getBitmap(photoUrl, valrerenContext.getCurrentAppEvent(), opts);

                    if (bitmap != null) {

                        Bitmap blurBitmap = BitmapTools.blurBitmap(MyAccountActivity.this, bitmap);
                        BitmapDrawable layer1 = new BitmapDrawable(getResources(), blurBitmap);
                        layer1.setAlpha(100);
                        part_info_container.setBackground(layer1);
                    }


                }


            }
        });

        partTitleContent = findViewById(R.id.part_title_content);

        PartUtil.populatePartDetailLabelAndTextType1(partTitleContent, null, attendee.bio);

        LinearLayout socialLayout = (LinearLayout) findViewById(R.id.social_nets);
        LayoutInflater inflater = getLayoutInflater();
        ArrayList<SocialNet> socialNets = attendee.getSocialNetsObject();
        PartUtil.populateSocialNets(this, socialLayout, inflater, socialNets);

        // Sets the inherited section before getSection() is read for the page log event below.
        this.section = valrerenContext.getSectionManager().getMyAccountSection();

        flurryFragment.pageLogEvent("my_account", FlurryTools.getParams(getSection().id, getSection().type, getSection().name, null));


        editAccountButton = findViewById(R.id.editAccountButton);

        editAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivity.this, MyAccountEditActivity.class);
                startActivity(intent);
            }
        });

        View matchEditContainer = findViewById(R.id.matchEditContainer);


        // Match tags are shown only when the event has matches; otherwise the whole match
        // container is hidden.
        if (valrerenContext.hasMatches()) {

            matchSearch = (TagsView) findViewById(R.id.matchSearch);
            matchOffer = (TagsView) findViewById(R.id.matchOffer);


            View editMatchSearchButton = findViewById(R.id.editMatchSearchButton);
            editMatchSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyAccountActivity.this, MatchEditListActivity.class);
                    // The I_SEARCH extra tells MatchEditListActivity which list to edit: true here
                    // for search, false below for offer.
                    intent.putExtra("com.valreren.app.activity.MatchEditListActivity.I_SEARCH", true);
                    startActivity(intent);
                }
            });

            View editMatchOfferButton = findViewById(R.id.editMatchOfferButton);
            editMatchOfferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyAccountActivity.this, MatchEditListActivity.class);
                    intent.putExtra("com.valreren.app.activity.MatchEditListActivity.I_SEARCH", false);
                    startActivity(intent);
                }
            });


            // The attendee's search ids are resolved to stored MatchItems and only their names are
            // shown. The second setTags argument is the not-filled text.
            ArrayList<MatchItem> matchItemsSearch = (ArrayList<MatchItem>) valrerenContext.getDatabaseManager().getMatchItemRepository().findByIds(attendee.getMatchSearchIds(), null);
            ArrayList<String> matchItemsSearchNames = new ArrayList<>();
            for (MatchItem matchItemItem : matchItemsSearch) {
                matchItemsSearchNames.add(matchItemItem.name);
            }
            matchSearch.setTitle(getString(R.string.match_i_search_button));
            matchSearch.setTags(matchItemsSearchNames, getString(R.string.match_i_search_not_filled));


            // Same steps as the search list, using the attendee's offer ids and the offer strings.
            ArrayList<MatchItem> matchItemsOffer = (ArrayList<MatchItem>) valrerenContext.getDatabaseManager().getMatchItemRepository().findByIds(attendee.getMatchOfferIds(), null);
            ArrayList<String> matchItemsOfferNames = new ArrayList<>();
            for (MatchItem matchItemItem : matchItemsOffer) {
                matchItemsOfferNames.add(matchItemItem.name);
            }
            matchOffer.setTitle(getString(R.string.match_i_offer_button));
            matchOffer.setTags(matchItemsOfferNames, getString(R.string.match_i_offer_not_filled));
        } else {
            matchEditContainer.setVisibility(View.GONE);
        }

        CustomButtonView deleteAccountButton = (CustomButtonView) findViewById(R.id.deleteAccountButton);
        // Deletion first asks for confirmation; cancel does nothing. On OK, loading is set and
        // deleteAccount is queued. A failure or an unsuccessful response only clears loading, while
        // a successful response logs out locally.
        deleteAccountButton.setOnClickListener(v -> UITools.alertUser(this, getString(R.string.my_account_delete_warning), Boolean.TRUE, (dialog, which) ->
                {
                    setLoading(true);
                    getApiController().deleteAccount().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                            setLoading(false);
                        }

                        @Override
                        public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                            if (!response.isSuccessful()) {
                                setLoading(false);
                                return;
                            }
                            localLogout();
                        }
                    });
                }
                , (dialog, which) ->
                {
                }
                , getString(R.string.ok), getString(R.string.cancel)));

    }

    private void localLogout() {
        // Clears the user, the API token and the stored threads. Only multi-event apps also drop
        // the stored events and the current event. Stored messages are removed last, before the
        // splash screen is started.
        valrerenContext.getUserManager().deleteUser();
        valrerenContext.getApiManager().deleteToken();
        valrerenContext.getDatabaseManager().getMessageThreadRepository().deleteAll();

        if (valrerenContext.isMultiEvent()) {
            valrerenContext.getDatabaseManager().getAppEventRepository().deleteAll();
            valrerenContext.setCurrentAppEvent(null);
        }

        valrerenContext.getDatabaseManager().getMessageRepository().deleteAll();

        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);

        // NEW_TASK is set because the intent starts from the application context. CLEAR_TOP
        // removes activities above an existing splash instance, and EXIT=true is passed for the
        // splash screen to read.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXIT", true);
        startActivity(intent);
    }


    @Override
    protected Section getFakeSectionActive() {
        // Reports the My Account section as this screen's active section, matching the section set
        // in onResume.
        return valrerenContext.getSectionManager().getMyAccountSection();
    }

    @Override
    public void onTaskFinished(Integer taskId, Object taskResults, ApiException taskException) {
        // 48 is the id of the logout task started from the menu
        if (taskId.intValue() == ApiTaskFragment.ACTION_ATTENDEE_LOGOUT) {
            localLogout();
        }
    }


}
