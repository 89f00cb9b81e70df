/*
 * Builds a one-field form in code, prefilled with the name it was started with, plus an OK button
 * that runs save. save trims the text, turns an empty result away with a toast, and otherwise
 * passes the plan id and new name to RecordPlanApi.clearPlan. Only on success does it set
 * RESULT_OK and close; an error shows the same toast and leaves the page open to try again.
 */
package com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.aliyun.iotx.linkvisual.page.ipc.R;
import com.aliyun.iotx.linkvisual.page.ipc.RecordPlanApi;

/**
 * Renames a plan: the new name is saved in the cloud (only the name changes), then handed back with the
 * plan's position and id ("position", "planId", "newName").
 */
public class PlanUpdateNameActivity extends AppCompatActivity {

    public int position;
    public String planId;
    public EditText nameEdit;

    /**
     * The fragment receives the result in its onActivityResult under requestCode; the extras read
     * in onCreate are filled here.
     */
    public static void startForResult(Fragment fragment, int position, String planId, String name, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), PlanUpdateNameActivity.class)
                .putExtra("position", position)
                .putExtra("planId", planId)
                .putExtra("name", name);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing position reads as -1 and is returned as it came.
        position = getIntent().getIntExtra("position", -1);
        planId = getIntent().getStringExtra("planId");

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: a density of 3.0 gives 48.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        nameEdit = new EditText(this);
        nameEdit.setSingleLine(true);
        nameEdit.setText(getIntent().getStringExtra("name"));
        Button saveButton = new Button(this);
        saveButton.setText(android.R.string.ok);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        content.addView(nameEdit);
        content.addView(saveButton);
        setContentView(content);
    }

    public void save() {
        // Trimming means "  Lobby " is sent as "Lobby", and a name of only spaces is refused.
        final String newName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newName)) {
            Toast.makeText(this, R.string.ipc_plan_update_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RecordPlanApi.clearPlan(planId, newName, new RecordPlanApi.SimpleCallback() {
            @Override
            public void handleSuccess() {
                // The position and id go back unchanged so the caller can tell which row to
                // rename.
                setResult(Activity.RESULT_OK, new Intent()
                        .putExtra("position", position)
                        .putExtra("planId", planId)
                        .putExtra("newName", newName));
                finish();
            }

            @Override
            public void onError(int errorType, String msg) {
                Toast.makeText(PlanUpdateNameActivity.this, R.string.ipc_plan_update_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
