/*
 * Builds the navigation sections for the current event and opens them. It merges sections stored
 * for the event with sections made in code: a dev entry in debug mode, plus global event, message
 * and notification entries in multi-event mode. It also turns a section into an Intent, starts it,
 * and counts a section's unread or unsent items. All of this reads the shared valrerenContext
 * state, such as the current event, the app settings and the user.
 */
package com.valreren.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.util.AppUtils;

import com.valreren.app.R;
import com.valreren.app.activity.AllEventsActivity;
import com.valreren.app.activity.GroupInCategoriesActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.MyEventsActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.repository.SectionRepository;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SectionManager extends BaseManager {

	SectionRepository sectionRepository;

	public SectionManager(Context context, SectionRepository sectionRepository) {
		super(context);
		this.sectionRepository = sectionRepository;
	}

	/**
	 * Unlike getAllSections, this reads the current event's id without a null check, so an event
	 * must be selected first.
	 */
	public List<Section> getAllDashBoardSections() {
		List<Section> sections = new ArrayList<Section>();
		sections.addAll(sectionRepository.getAll(valrerenContext
				.getCurrentAppEvent().id));
		sections.addAll(getFakeSections());
		return sections;
	}

	/**
	 * The list keeps the order in which it was built: stored sections, then code-made sections,
	 * then multi-event sections. When no event is current, the stored sections are skipped.
	 */
	public List<Section> getAllSections() {
		List<Section> sections = new ArrayList<Section>();
		if (valrerenContext.getCurrentAppEvent() != null) {
			sections.addAll(sectionRepository.getAll(valrerenContext
					.getCurrentAppEvent().id));
		}
		sections.addAll(getFakeSections());
		if (valrerenContext.isMultiEvent()) {
			sections.addAll(getMultieventFakeSections());
		}
		if (valrerenContext.isDebugMode()) {
			sections.add(getDevSection());
		}
		return sections;
	}

	/**
	 * Empty unless debug mode is on.
	 */
	public Collection<? extends Section> getFakeSections() {
		List<Section> sections = new ArrayList<Section>();
		if (valrerenContext.isDebugMode()) {
			sections.add(getDevSection());
		}
		return sections;
	}

	/**
	 * A null groupInCategories counts as false. When it is true, classActivity is ignored and the
	 * grouping activity opens instead. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the
	 * target to the top of the back stack.
	 */
	public Intent getIntentForSection(Section section, Class classActivity) {
		Intent intent = null;
		if (section.groupInCategories != null && section.groupInCategories) {
			intent = new Intent(context, GroupInCategoriesActivity.class);
		} else {
			intent = new Intent(context, classActivity);
		}
		intent.putExtra("section_type", section.type);
		intent.putExtra("section_id", section.id);
		intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}

	public Collection<? extends Section> getMultieventFakeSections() {
		List<Section> sections = new ArrayList<Section>();
		sections.add(getMyEventsSection());
		sections.add(getAllEventsSection());
		// Because && stops at the first false test, getUser() is called only when multi-event mode
		// and messaging are both on.
		if (valrerenContext.isMultiEvent()
				&& valrerenContext.getApp().allowMessages
				&& valrerenContext.getUserManager().getUser().getLogged()) {
			sections.add(getPrivateMessagesSection());
		}
		sections.add(getGlobalNotificationsSection());
		return sections;
	}

	/**
	 * section.type must not be null. Both notification types return the same unread count, and any
	 * other type returns 0.
	 */
	public int getNbItemsPending(Section section, AppEvent appEvent) {
		if (section.type.equals("surveys")) {
			return valrerenContext.getSurveyManager().getNbSurveyNotSent(
					appEvent);
		} else if (section.type.equals("notifications")) {
			return valrerenContext.getNotificationManager()
					.getNotificationsNotReadNb();
		} else if (section.type.equals("global_notifications")) {
			return valrerenContext.getNotificationManager()
					.getNotificationsNotReadNb();
		} else if (section.type.equals("messages")) {
			return valrerenContext.getMessageThreadManager()
					.getMessagesNotReadNb();
		} else if (section.type.equals("comments_wall")) {
			return valrerenContext.getNbUnReadComments();
		}
		return 0;
	}

	/**
	 * Reads the singleton rather than the field. Type "default" needs a current event; any other
	 * type returns the app title.
	 */
	public String getSectionHeaderTitle(String type) {
		if (type.equals("default")) {
			return ValrerenContext.getInstance().getCurrentAppEvent().name;
		}
		return ValrerenContext.getInstance().getApp().title;
	}

	/**
	 * Returns null when the current event has no section of this type.
	 */
	public String getTitleByType(String type) {
		Section section = sectionRepository.findOneByType(type,
				valrerenContext.getCurrentAppEvent().id);
		if (section != null) {
			return section.name;
		} else {
			return null;
		}
	}


    /**
     * Tags and days are cleared before the new screen starts. The caller is then finished unless
     * it is one of the three list or home activities, so the context must be an Activity in that
     * case, or the cast throws.
     */
    public void startActivitySection(Context context, final Section section) {
        if (context == null || section == null) {
            return;
        }

        Class classActivity = section.getActivityByType();
        if (classActivity == null) {
            Tools.debugMessage(
                    context, section.type + " no disponible");
            return;
        }
        Intent intent = getIntentForSection(section, classActivity);
        valrerenContext.getTagManager().cleanTags();
        valrerenContext.getTagManager().cleanDays();
        context.startActivity(intent);

        if (!(context instanceof HomeActivity)
                && !(context instanceof MyEventsActivity)
                && !(context instanceof AllEventsActivity)) {
            ((Activity) context).finish();
        }
    }
    //////////////////////////////////////////////
	// FAKE SECTION BUILDER //////////////////////
	//////////////////////////////////////////////
	public Section getLoginSection() {
		// Each builder returns a new anonymous Section that is set up in an instance initializer.
		// Login and my_account share position 100200, and they join the "global" group only in
		// multi-event mode.
		Section section = new Section() {
			{
				id = "login";
				name = valrerenContext.getContext().getString(R.string.login);
				isPublic = true;
				type = "login";
				icon = "icon_type_login";
				sectionGroup = valrerenContext.isMultiEvent() ? "global" : null;
				position = 100200;
				showDetail = false;
			}
		};
		return section;
	}

	public Section getMyAccountSection() {
		Section section = new Section() {
			{
				id = "my_account";
				name = valrerenContext.getContext().getString(R.string.my_account);
				isPublic = true;
				type = "my_account";
				icon = "icon_type_my_account";
				sectionGroup = valrerenContext.isMultiEvent() ? "global" : null;
				position = 100200;
				showDetail = false;
			}
		};
		return section;
	}

	public Section getMyEventsSection() {
		Section section = new Section() {
			{
				id = "my_events";
				appEventId = null;
				name = valrerenContext.getContext().getString(R.string.my_events);
				isPublic = true;
				type = "my_events";
				icon = "icon_type_my_events";
				sectionGroup = "global";
				position = 100100;
				icon_colored = true;
				showDetail = false;
			}
		};
		return section;
	}

	public Section getAllEventsSection() {
		Section section = new Section() {
			{
				id = "all_events";
				appEventId = null;
				name = valrerenContext.getContext().getString(R.string.all_events);
				isPublic = true;
				type = "all_events";
				icon = "icon_type_all_events";
				sectionGroup = "global";
				position = 100101;
				icon_colored = true;
				showDetail = false;
			}
		};
		return section;
	}

	public Section getPrivateMessagesSection() {
		Section section = new Section() {
			{
				id = "private_messages";
				appEventId = null;
				name = valrerenContext.getContext().getString(R.string.messages);
				isPublic = true;
				type = "messages";
				icon = "icon_type_messages";
				sectionGroup = "global";
				position = 100102;
				icon_colored = true;
				showDetail = false;
			}
		};
		return section;
	}

	public Section getDevSection() {
		Section section = new Section() {
			{
				id = "dev_settings";
				appEventId = null;
				name = "dev settings";
				isPublic = true;
				type = "dev_settings";
				icon = "icon_type_dev_settings";
				sectionGroup = "global";
				// 200000 is the highest position among the code-made sections.
				position = 200000;
				icon_colored = true;
				showDetail = false;
			}
		};
		return section;
	}

	public Section getGlobalNotificationsSection() {
		Section section = new Section() {
			{
				id = "global_notification";
				appEventId = null;
				name = valrerenContext.getContext().getString(R.string.notifications);
				isPublic = true;
				type = "global_notifications";
				icon = "icon_type_global_notifications";
				sectionGroup = "global";
				position = 100205;
				icon_colored = true;
				showDetail = false;
			}
		};
		return section;
	}

	public Section getRegisterSection() {

		Section section = new Section() {
			{
				id = "register";
				name = valrerenContext.getContext().getString(R.string.register);
				isPublic = true;
				type = "register";
				icon = "icon_type_register";
				sectionGroup = valrerenContext.isMultiEvent() ? "global" : null;
				position = 100201;
				showDetail = false;
			}
		};
		return section;
	}

	/**
	 * Uses AppUtils for the event id instead of valrerenContext, and returns null when the event
	 * has no such section.
	 */
	public Section getAttendeeSection() {
		Section attendeeSection = sectionRepository.findOneByType(
				"attendees", AppUtils.getCurrentEventId());
		return attendeeSection;

	}

	public Section getMeetingsSection() {
		Section section = sectionRepository.findOneByType(
				"meetings_valreren",
				AppUtils.getCurrentEventId());
		return section;

	}
}
