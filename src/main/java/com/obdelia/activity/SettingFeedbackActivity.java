/*
 * Builds one toggle TextView per entry of PROBLEMS into the options layout and keeps them in
 * optionViews in the same order, so an index into PROBLEMS is also an index into optionViews. Each
 * view's selected flag is the only record of what is ticked: setChecked writes it, getTags reads
 * it back as the option texts, and submit sends those texts with the typed content. The submit
 * button sends at once when something is ticked. With nothing ticked it goes through the unselect
 * dialog, which ticks an option by its position before sending.
 */
package com.obdelia.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelia.R;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.widget.FeedbackDialog;
import com.obdelia.widget.FeedbackUnselectDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback, opened from the drawer: tick the problems, add a text, submit. With nothing ticked
 * FeedbackUnselectDialog asks first and its OK sends the feedback as "other problem"; after
 * sending, FeedbackDialog thanks the user and closes the screen.
 */
public class SettingFeedbackActivity extends BaseActivity {
    /**
     * Order matters: the last entry's index is the position handed to the unselect dialog, so the
     * fallback option must stay last.
     */
    private static final String[] PROBLEMS = {"播放卡顿", "内容错误", "推荐不准", "其他问题"};
    private List<TextView> optionViews = new ArrayList<>();
    private EditText contentView;

    private View.OnClickListener optionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Inverts the view's own selected flag, so tapping a ticked option clears it.
            setChecked((TextView) view, !view.isSelected());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_feedback);
        findViewById(R.id.activity_setting_feedback_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentView = findViewById(R.id.activity_setting_feedback_content);
        LinearLayout optionsView = findViewById(R.id.activity_setting_feedback_options);
        int padding = getResources().getDimensionPixelSize(R.dimen.dp12);
        for (String problem : PROBLEMS) {
            TextView option = new TextView(this);
            option.setText(problem);
            option.setPadding(padding, padding, padding, padding);
            option.setOnClickListener(optionListener);
            setChecked(option, false);
            optionsView.addView(option);
            optionViews.add(option);
        }
        findViewById(R.id.activity_setting_feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTags is rebuilt from the views on every tap, so the count reflects the ticks
                // at that moment.
                if (getTags().length > 0) {
                    submit();
                    return;
                }
                FeedbackUnselectDialog dialog = new FeedbackUnselectDialog(SettingFeedbackActivity.this,
                        new FeedbackUnselectDialog.UnselectCallback() {
                            @Override
                            public void onSelected(int position) {
                                // Example: with four problems the dialog was given 3, so its OK
                                // ticks the fourth option, and getTags inside submit then returns
                                // just that option's text.
                                setChecked(optionViews.get(position), true);
                                submit();
                            }
                        }, PROBLEMS.length - 1);
                dialog.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
            }
        });
    }

    private void setChecked(TextView option, boolean checked) {
        option.setSelected(checked);
        // The text color follows the selected flag, so the tick shows without a separate
        // indicator.
        option.setTextColor(checked ? 0xffDE3031 : 0xff333333);
    }

    private String[] getTags() {
        List<String> tags = new ArrayList<>();
        for (TextView option : optionViews) {
            if (option.isSelected()) {
                tags.add(option.getText().toString());
            }
        }
        // Returns an empty array, never null, when nothing is ticked.
        return tags.toArray(new String[0]);
    }

    private void submit() {
        // Reads the tags again at send time, so an option ticked by the dialog is included.
        ObdeliaSdk.getInstance().submitSuggestion("feedback", contentView.getText().toString(), getTags());
        new FeedbackDialog(this).setActivity(this);
    }
}
