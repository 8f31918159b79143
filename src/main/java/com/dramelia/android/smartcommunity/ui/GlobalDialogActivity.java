/*
 * Shows a prize notice as its own activity. ARouter fills winningTip and winningImage from the
 * launch extras, then initData shows the tip text and an image that BitMapUtils.stringToBitmap
 * builds from winningImage. The order in onCreate matters: inject must run after setContentView
 * and before initData reads the fields. Only the cancel button closes the screen.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.utils.BitMapUtils;

public class GlobalDialogActivity extends Activity implements View.OnClickListener {
    /**
     * Public so the ARouter injector can assign it directly; it stays null when the extra is
     * absent.
     */
    @Autowired
    public String winningTip;
    @Autowired
    public String winningImage;

    private ImageView winningImageView;
    private TextView winningTipTextView;
    private Button turnButton;
    private ImageButton cancelImageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_global);
        ARouter.getInstance().inject(this);
        initView();
        initData();
    }

    private void initView(){
        winningImageView = findViewById(R.id.global_dialog_winning_image);
        winningTipTextView = findViewById(R.id.global_dialog_winning_tip);
        turnButton = findViewById(R.id.global_dialog_turn_btn);
        cancelImageButton = findViewById(R.id.global_dialog_cancel_btn);
        turnButton.setOnClickListener(this);
        cancelImageButton.setOnClickListener(this);
    }

    private void initData(){
        // winningImage is passed straight through as a string; when no extra was given it is null
        // at this point.
        winningImageView.setImageBitmap(BitMapUtils.stringToBitmap(winningImage));
        winningTipTextView.setText(winningTip);
    }

    @Override
    public void onClick(View view) {
        // Any other view id is ignored here.
        if (view.getId() == R.id.global_dialog_cancel_btn){
            finish();
        }
    }
}
