/*
 * Lets the user type a hardware coupon code in three fields. Each field's watcher stores its
 * current length and then recomputes whether Continue is enabled, which happens only when the
 * three lengths add up to 17. The left and center fields also move focus forward on reaching 5 and
 * 8 characters. Continue joins the parts with hyphens, checks them with HwCouponHelper, uppercases
 * the code and redeems it. Redemption errors that carry a message are posted to the UI thread and
 * shown on the failure label.
 */
package com.telleria.circlehome.hw.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telleria.circlehome.hw.logic.HwCouponHelper;
import com.telleria.circlehome.ui.ToolbarActivity.ToolbarConfig;
import com.tornevan.circle.R;

import app.control.AsyncCallback;
import app.setup2.CouponInfo;

import logging.Logger;

/**
 * Manual entry of a hardware coupon code.
 */
public class HWCodeEntryActivity extends HardwareSetupActivity {
	private static final String TAG = HWCodeEntryActivity.class.getName();
	
	private Button mBtnContinue;
	private TextView mTxtFail;
	/**
	 * Written in each watcher's onTextChanged and read by updateContinueEnabled. All three start
	 * at zero, so Continue stays disabled until the fields are filled.
	 */
	private int mCodeLeftLen, mCodeCenterLen, mCodeRightLen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final EditText etCodeLeft = this.findViewById(R.id.etHwCodeLeft);
		final EditText etCodeCenter = this.findViewById(R.id.etHwCodeCenter);
		final EditText etCodeRight = this.findViewById(R.id.etHwCodeRight);
		mTxtFail = this.findViewById(R.id.txtCodeFail);
		mBtnContinue = this.findViewById(R.id.btnContinue);
		mBtnContinue.setEnabled(false);

		mBtnContinue.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// For example, "abcde", "12345678" and "wxyz" become "abcde-12345678-wxyz";
				// validation sees this joined string before it is uppercased.
				String code = etCodeLeft.getText().toString() + "-" + etCodeCenter.getText().toString() + "-" + etCodeRight.getText().toString();
				if (HwCouponHelper.isValidCouponCode(code)) {
					mTxtFail.setVisibility(View.GONE);
					code = code.toUpperCase();
					CouponInfo couponInfo = new CouponInfo(code, String.valueOf(1));
					HwCouponHelper.redeemCoupon(
							couponInfo,
							getApplicationContext(),
							HWCodeEntryActivity.this,
							new AsyncCallback<Boolean>() {
								private void showError(String errMsg) {
									HWCodeEntryActivity.this.showSubError(errMsg);
								}

								@Override
								public void onError(Throwable t) {
									// Only errors with a non-null message reach the screen, which
									// also keeps the string switch in showSubError from receiving
									// null.
									final String errMsg = t.getMessage();
									if (errMsg != null) {
										// The callback is not assumed to run on the main thread,
										// so the label update is posted with runOnUiThread.
										HWCodeEntryActivity.this.runOnUiThread(() -> showError(errMsg));
									}
								}

								@Override
								public void onSuccess(Boolean success) {
								}
							});
				} else {
					showErrorMessage(R.string.entercode_invalidcode);
				}
			}
		});

		etCodeLeft.addTextChangedListener(new TextWatcher() {

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				// s is the field's whole new text, so this is its current length, not the number
				// of characters just typed.
				mCodeLeftLen = s.length();
			}

			@Override public void afterTextChanged(Editable s) {
				// Focus jumps only when the field reaches exactly 5 characters; with 8 in the
				// center field, the right field needs 4 to reach the total of 17.
				if (s.length() == 5) {
					etCodeCenter.requestFocus();
				}
				updateContinueEnabled();
			}
		});

		etCodeCenter.addTextChangedListener(new TextWatcher() {

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				mCodeCenterLen = s.length();
			}

			@Override public void afterTextChanged(Editable s) {
				if (s.length() == 8) {
					etCodeRight.requestFocus();
				}
				updateContinueEnabled();
			}
		});

		etCodeRight.addTextChangedListener(new TextWatcher() {

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				mCodeRightLen = s.length();
			}

			@Override public void afterTextChanged(Editable s) {
				updateContinueEnabled();
			}
		});
	}

	private void updateContinueEnabled() {
		int totalLen = mCodeLeftLen + mCodeCenterLen + mCodeRightLen;
		// For example, 5 + 8 + 4 = 17 enables Continue, and deleting one character (16) disables
		// it again. Any split that adds up to 17 passes here, so isValidCouponCode still checks
		// the format on click.
		if (totalLen == 17) {
			mBtnContinue.setEnabled(true);
		} else {
			mBtnContinue.setEnabled(false);
		}
	}

	private void showSubError(String errMsg) {
		Logger.log(TAG,"handleSubError: errMsg: " + errMsg);

		int msgId;
		// Both branches select hw_entercode_invalid, so any server error text shows the same
		// message.
		switch(errMsg) {
			case "ErrReceiptInvalid": msgId = R.string.hw_entercode_invalid; break;
			default:				  msgId = R.string.hw_entercode_invalid; break;
		}

		showErrorMessage(msgId);
	}

	/**
	 * The label is made visible and then given its text; the only place it is hidden again is a
	 * Continue click whose code passes validation.
	 */
	private void showErrorMessage(int msgId) {
		mTxtFail.setVisibility(View.VISIBLE);
		mTxtFail.setText(msgId);
	}

	@Override
	protected void initViews() {
		applyToolbarConfig(new ToolbarConfig().setTitleRes(R.string.entercode));
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_hw_entercode;
	}


}
