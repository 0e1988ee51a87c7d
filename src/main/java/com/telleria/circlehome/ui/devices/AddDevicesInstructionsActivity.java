/*
 * Shows the add-device instructions inside the activity container. The continue button applies a
 * style chosen by the add-profile flag and then closes the screen.
 */
package com.telleria.circlehome.ui.devices;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.tornevan.circle.R;

public class AddDevicesInstructionsActivity extends ToolbarActivity {

    private boolean addProfileFlag;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_adminob_abs1;
    }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarConfig()
                .setTitleRes(R.string.ob_user_header));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { onBackPressed(); }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag defaults to true here, while the code-entry screen defaults it to false.
        addProfileFlag = getIntent().getBooleanExtra("com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG", true);

        ViewGroup container = (ViewGroup) findViewById(R.id.activitycontainer);
        // Because a root is passed, inflate attaches the item to the container and returns the
        // container, so the instructions are set up by searching the container.
        View inst = getLayoutInflater().inflate(R.layout.item_adddevices_empty_virtual, container);
        UiHelper.setAddDeviceInstructions(getApplicationContext(), inst, false);
        TextView btnContinue = (TextView) findViewById(R.id.btnContinue);
        btnContinue.setText(R.string.continue_txt);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The style is applied before finish(), while the activity is still valid to pass
                // in.
                UiHelper.applyStyle(AddDevicesInstructionsActivity.this, addProfileFlag);
                finish();
            }
        });
    }
}
