/*
 * Shows one survey's name as the activity title, its HTML description, and a button that opens
 * SurveyDoActivity for the same object id. When no survey matches the id, the host activity is
 * finished and the inflated view is returned without being filled. The button keeps its layout
 * label unless the survey manager reports that this survey was already sent, in which case it
 * shows the review string. getSectionType gives the section key "surveys".
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.activity.SurveyDoActivity;
import com.valreren.app.model.Survey;
import com.valreren.app.utils.Tools;

public class SurveyDetailFragment extends ValrerenDetailFragment {
    Survey survey;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_survey, container, false);
        String id = getObjectId();
        survey = (Survey) valrerenContext.getDatabaseManager()
                .getSurveyRepository()
                .findOneById(id);
        // The unfilled view is still returned, so the method never returns null.
        if (survey == null) {
            getActivity().finish();
        } else {
            getActivity().setTitle(survey.name);

            TextView description = (TextView) view.findViewById(R.id.description);
            Tools.populateFromHTML(description, survey.description);

            Button button = (Button) view.findViewById(R.id.start_survey_button);
            if (valrerenContext.getSurveyManager().surveyHasSent(survey)) {
                button.setText(R.string.review);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenSlidePageFragment.clearActions();
                    Intent intent = new Intent(getActivity(), SurveyDoActivity.class);
                    // The activity gets the object id under "id", not the loaded Survey instance.
                    intent.putExtra("id", getObjectId());
                    startActivity(intent);
                }
            });

        }
        return view;
    }

    @Override
    protected String getObjectTitle() {
        // When onCreateView finished the activity because of a null, survey is null here and an
        // empty title is returned.
        return survey == null ? "" : survey.name;
    }

    @Override
    protected String getSectionType() {
        return "surveys";
    }
}
