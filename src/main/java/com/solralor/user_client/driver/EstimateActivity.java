/*
 * Shows a trip fee estimate: the user picks a start-location option, an end-location option, a
 * trip length on a seek bar and a departure time, and the price is recomputed and shown after each
 * change. Clicks on the six option images set startAdd or endAdd to 0–2. The seek bar writes
 * timeLong. Tapping the time text posts a message to dateandtimeHandler, which opens the managed
 * time dialog, and that dialog's callback writes mHour and mMinute. Each of these paths ends in
 * calculate, which reads those shared fields, walks the trip through time-of-day bands to build
 * the base fee, then adds location surcharges and fills both result views. The home button and the
 * back key both start the main activity and finish this one.
 */
package com.solralor.user_client.driver;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.SolralorUserClientMainActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.utils.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

public class EstimateActivity extends MyActivity {

	private TextView top_content;
	private TextView top_save_text;

	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	private ImageView imageView5;
	private ImageView imageView6;
	private TextView priceDetail;
	private TextView priceTotal;
	private TextView startText;

	/**
	 * Start-location option, 0 to 2, set by imageView4, imageView2 and imageView3 in that order.
	 * Option 1 adds 20, and option 2 adds 20 or 50 depending on the departure hour.
	 */
	private int startAdd = 0;
	/**
	 * End-location option, 0 to 2, set by imageView1, imageView5 and imageView6 in that order,
	 * with the same surcharge rule as startAdd.
	 */
	private int endAdd = 0;
	/**
	 * Trip length in minutes, overwritten with the seek bar progress; calculate only reads it.
	 */
	private int timeLong = 30;
	/**
	 * Total from the last calculate run; it is reset to zero at the start of each run, so it never
	 * accumulates across runs.
	 */
	private int price;

	private SeekBar seek;

	/**
	 * Base and per-block prices for each time-of-day band. Band 1 covers hours 8–17 with 60-minute
	 * blocks, band 2 covers 18–20, band 3 covers 21–22, and band 4 covers 23 and 0–7; the last
	 * three use 30-minute blocks.
	 */
	private final int price1 = 60;
	private final int addPrice1 = 30;
	private final int price2 = 60;
	private final int addPrice2 = 30;
	private final int price3 = 70;
	private final int addPrice3 = 40;
	private final int price4 = 100;
	private final int addPrice4 = 50;

	// 时间设置用
	private static final int DATE_DIALOG_ID = 1;
	/**
	 * Dialog ids passed to showDialog; they must match the cases in onCreateDialog and
	 * onPrepareDialog.
	 */
	private static final int TIME_DIALOG_ID = 3;
	/**
	 * Departure date and time. mMonth is zero-based, as with Calendar and the date picker, and
	 * mHour runs 0–23.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	private View top_Back;
	private View top_Next;
	private View top_save;
	/**
	 * Message codes for dateandtimeHandler, which maps them to the dialog ids above.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_TIMEPICK = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estimate);

		MobclickAgent.onEvent(EstimateActivity.this, Constants.FUNC_DRIVERFEE);

		imageView4 = (ImageView) findViewById(R.id.imageView4);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView5 = (ImageView) findViewById(R.id.imageView5);
		imageView6 = (ImageView) findViewById(R.id.imageView6);
		priceDetail = (TextView) findViewById(R.id.priceDetail);
		priceTotal = (TextView) findViewById(R.id.priceTotal);
		startText = (TextView) findViewById(R.id.startDate);
		startText.clearFocus();
		seek = (SeekBar) findViewById(R.id.seekBar1);

		top_Back = findViewById(R.id.top_back);
		// Back and next actions are hidden, and the save slot is reused as a home button.
		top_Back.setVisibility(View.GONE);
		top_Next = findViewById(R.id.top_next);
		top_Next.setVisibility(View.GONE);
		top_content = (TextView) findViewById(R.id.top_content);
		top_content.setText("算算看");
		top_save = findViewById(R.id.top_save);
		top_save.setVisibility(View.VISIBLE);
		top_save_text = (TextView) findViewById(R.id.top_save_text);
		top_save_text.setText("主页");
		imageView4.setOnClickListener(myImageViewListener);
		imageView2.setOnClickListener(myImageViewListener);
		imageView3.setOnClickListener(myImageViewListener);
		imageView1.setOnClickListener(myImageViewListener);
		imageView5.setOnClickListener(myImageViewListener);
		imageView6.setOnClickListener(myImageViewListener);
		startText.setOnClickListener(myImageViewListener);

		top_save.setOnClickListener(myImageViewListener);

		// Departure time starts at the current hour and minute. setDateTime then runs the first
		// calculate through updateDateDisplay, so every result view must already be bound above
		// this point.
		final Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		setDateTime();
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress is used directly as minutes.
				timeLong = progress;
				TextView tx = (TextView) EstimateActivity.this
						.findViewById(R.id.timeText);
				// Above 60 minutes the label shows hours plus the remaining minutes, so 135 gives
				// 2小时15分. Exactly 60 still shows 60分, and the remainder is not zero-padded.
				tx.setText("路程时间："
						+ (progress > 60 ? "" + progress / 60 + "小时" + progress
								% 60 : progress) + "分");
				calculate();
			}
		});
	}

	/**
	 * One listener serves every clickable view and dispatches on the view id. Each option click
	 * sets its field, shows the chosen image with its two siblings reset, then recalculates.
	 */
	private View.OnClickListener myImageViewListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.imageView4 == v.getId()) {
				startAdd = 0;
				imageView4.setImageDrawable(getResources().getDrawable(
						R.drawable.btmbtn22));
				imageView2.setImageDrawable(getResources().getDrawable(
						R.drawable.btmbtn13));
				imageView3.setImageDrawable(getResources().getDrawable(
						R.drawable.btmbtn14));
				calculate();
			} else if (R.id.imageView2 == v.getId()) {
				startAdd = 1;
				imageView4.setImageDrawable(getResources().getDrawable(
						R.drawable.btmbtn12));
				imageView2.setImageDrawable(getResources().getDrawable(
						R.drawable.btmbtn23));
				imageView3.setImageDrawable(getResources().getDrawable(
						R.drawable.btmbtn14));
				calculate();
			} else if (R.id.imageView3 == v.getId()) {
				startAdd = 2;
				imageView4.setImageDrawable(getResources().getDrawable(
						R.drawable.btmbtn12));
				imageView2.setImageDrawable(getResources().getDrawable(
						R.drawable.btmbtn13));
				imageView3.setImageDrawable(getResources().getDrawable(
						R.drawable.btmbtn24));
				calculate();
			} else if (R.id.imageView1 == v.getId()) {
				endAdd = 0;
				imageView1.setImageDrawable(getResources().getDrawable(
						R.drawable.btmbtn22));
				imageView5.setImageDrawable(getResources().getDrawable(
						R.drawable.btmbtn13));
				imageView6.setImageDrawable(getResources().getDrawable(
						R.drawable.btmbtn14));
				calculate();
			} else if (R.id.imageView5 == v.getId()) {
				endAdd = 1;
				imageView1.setImageDrawable(getResources().getDrawable(
						R.drawable.btmbtn12));
				imageView5.setImageDrawable(getResources().getDrawable(
						R.drawable.btmbtn23));
				imageView6.setImageDrawable(getResources().getDrawable(
						R.drawable.btmbtn14));
				calculate();
			} else if (R.id.imageView6 == v.getId()) {
				endAdd = 2;
				imageView1.setImageDrawable(getResources().getDrawable(
						R.drawable.btmbtn12));
				imageView5.setImageDrawable(getResources().getDrawable(
						R.drawable.btmbtn13));
				imageView6.setImageDrawable(getResources().getDrawable(
						R.drawable.btmbtn24));
				calculate();
			} else if (R.id.startDate == v.getId()) {
				// Tapping the departure text opens the time picker, not the date picker.
				if (startText.equals(v)) {
					setTime();
				}
			} else if (v.getId() == R.id.top_save) {
				Intent intent = new Intent(EstimateActivity.this,
						SolralorUserClientMainActivity.class);
				startActivity(intent);
				finish();
			}
		}

		// Posts SHOW_DATAPICK so the handler opens the date dialog when the message is processed;
		// always returns true.
		public boolean setDate() {
			Message msg = new Message();
			msg.what = SHOW_DATAPICK;
			dateandtimeHandler.sendMessage(msg);
			return true;
		}

		// Posts SHOW_TIMEPICK so the handler opens the time dialog when the message is processed;
		// always returns true.
		public boolean setTime() {
			Message msg = new Message();
			msg.what = SHOW_TIMEPICK;
			dateandtimeHandler.sendMessage(msg);
			return true;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back event is handled, because a held key repeats with a non-zero repeat
		// count. Any other key returns false without reaching the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent(EstimateActivity.this,
					SolralorUserClientMainActivity.class);
			startActivity(intent);
			finish();
			result = true;
		}
		return result;
	}

	// 更新日期和时间
	private void setDateTime() {
		// Refreshes only the date fields from the clock and keeps the hour and minute already
		// stored.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();

	}

	// 更新日期/时间显示
	private void updateDateDisplay() {
		// Minutes are padded to two digits and the hour is not, so 9:05 shows 9时05分. The date is
		// not shown here.
		startText.setText(
				new StringBuilder().append(mHour).append("时")
						.append((mMinute < 10) ? "0" + mMinute : mMinute)
						.append("分"));
		calculate();
	}

	/**
	 * Stores the picked date and recalculates; the picker's month is zero-based, like mMonth.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/**
	 * Stores the picked 24-hour time, then refreshes the label and price through
	 * updateDateDisplay.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateDateDisplay();
		}
	};

	/**
	 * Time picker that carries a fixed title.
	 */
	class MyTimePickerDialog extends TimePickerDialog {
		public MyTimePickerDialog(Context context, int theme,
				OnTimeSetListener callBack, int hourOfDay, int minute,
				boolean is24HourView) {
			super(context, theme, callBack, hourOfDay, minute, is24HourView);
			setTitle("出发时间");
		}

		public MyTimePickerDialog(Context context, OnTimeSetListener callBack,
				int hourOfDay, int minute, boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
			// Relabels the positive button while keeping the dialog itself as its click listener,
			// so confirming still reports the time to callBack.
			setButton("确定", this);
			setTitle("出发时间");
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids not listed in the switch return null.
		Dialog dialog = null;

		switch (id) {

		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			dialog = new MyTimePickerDialog(this, mTimeSetListener, mHour, mMinute, true);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Managed dialogs are built once and reused by showDialog, so each showing resets the
		// picker to the current fields.
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			((MyTimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}
	}

	/**
	 * Created during activity construction, so it handles messages on the main thread and opens
	 * the dialog after the current click has returned.
	 */
	private Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;
			}
		}
	};

	// 计算方法
	private void calculate() {
		// Logs an analytics event on every run, including the first run from onCreate and each
		// seek bar step.
		MobclickAgent.onEvent(EstimateActivity.this, Constants.FUNC_DRIVERFEE_EXE);
		price = 0;
		boolean exe = true;
		// The walk uses copies, so timeLong, mMinute and mHour keep the values shown to the user.
		int tempTimeLong = timeLong;
		int tempMinute = mMinute;
		int tempHour = mHour;
		// The start hour picks the base price and the first block: 60 minutes in the day band, 30
		// minutes otherwise. A trip shorter than that block pays only the base price.
		if (tempHour >= 8 && tempHour < 18) {
			if (tempTimeLong / 60 == 0) {
				price += price1;
			} else {
				// A timeLong of exactly 60 gets here but drops to 0, so it also pays only price1.
				// Day steps advance the hour but not tempMinute, so the minute offset carries
				// over.
				tempTimeLong -= 60;
				tempHour++;
				// The hour wraps at midnight so the night-band tests keep matching.
				if (tempHour == 24) {
					tempHour = 0;
				}
				price += price1;
				if (tempTimeLong <= 0) {
					exe = false;
				}
				// Each pass charges one block at the rate of the band the simulated clock is now
				// in, so a trip that crosses a band boundary changes rate midway. For example,
				// starting at 17:40 for 90 minutes gives 60 for the first hour, then one evening
				// block from 18:40 for 30, total 90.
				while (exe) {
					if (tempHour >= 8 && tempHour < 18) {
						tempTimeLong -= 60;
						tempHour++;
						if (tempHour == 24) {
							tempHour = 0;
						}
						price += addPrice1;
						// The loop ends once the remaining time is used up, so a partly used block
						// is charged as a whole block and an exact multiple adds no extra one.
						if (tempTimeLong <= 0) {
							exe = false;
						}
					} else if (tempHour >= 18 && tempHour < 21) {
						// Steps outside the day band add 30 minutes and carry into the hour when
						// the minute reaches 60.
						tempTimeLong -= 30;
						tempMinute += 30;
						if (tempMinute / 60 == 1) {
							tempHour++;
							if (tempHour == 24) {
								tempHour = 0;
							}
							tempMinute -= 60;
						}
						price += addPrice2;
						if (tempTimeLong <= 0) {
							exe = false;
						}
					} else if (tempHour >= 21 && tempHour < 23) {
						tempTimeLong -= 30;
						tempMinute += 30;
						if (tempMinute / 60 == 1) {
							tempHour++;
							if (tempHour == 24) {
								tempHour = 0;
							}
							tempMinute -= 60;
						}
						price += addPrice3;
						if (tempTimeLong <= 0) {
							exe = false;
						}
					} else if ((tempHour >= 0 && tempHour < 8) || tempHour == 23) {
						tempTimeLong -= 30;
						tempMinute += 30;
						if (tempMinute / 60 == 1) {
							tempHour++;
							if (tempHour == 24) {
								tempHour = 0;
							}
							tempMinute -= 60;
						}
						price += addPrice4;
						if (tempTimeLong <= 0) {
							exe = false;
						}
					}
				}
			}
		} else if (tempHour >= 18 && tempHour < 21) {
			// For example, starting at 19:00 for 50 minutes: 50/30 is 1, so the first block leaves
			// 20 with a price of 60 and moves the clock to 19:30. One more evening block adds 30,
			// total 90.
			if (tempTimeLong / 30 == 0) {
				price += price2;
			} else {
				tempTimeLong -= 30;
				tempMinute += 30;
				if (tempMinute / 60 == 1) {
					tempHour++;
					if (tempHour == 24) {
						tempHour = 0;
					}
					tempMinute -= 60;
				}
				price += price2;
				if (tempTimeLong <= 0) {
					exe = false;
				}
				while (exe) {
					if (tempHour >= 8 && tempHour < 18) {
						tempTimeLong -= 60;
						tempHour++;
						if (tempHour == 24) {
							tempHour = 0;
						}
						price += addPrice1;
						if (tempTimeLong <= 0) {
							exe = false;
						}
					} else if (tempHour >= 18 && tempHour < 21) {
						tempTimeLong -= 30;
						tempMinute += 30;
						if (tempMinute / 60 == 1) {
							tempHour++;
							if (tempHour == 24) {
								tempHour = 0;
							}
							tempMinute -= 60;
						}
						price += addPrice2;
						if (tempTimeLong <= 0) {
							exe = false;
						}
					} else if (tempHour >= 21 && tempHour < 23) {
						tempTimeLong -= 30;
						tempMinute += 30;
						if (tempMinute / 60 == 1) {
							tempHour++;
							if (tempHour == 24) {
								tempHour = 0;
							}
							tempMinute -= 60;
						}
						price += addPrice3;
						if (tempTimeLong <= 0) {
							exe = false;
						}
					} else if ((tempHour >= 0 && tempHour < 8) || tempHour == 23) {
						tempTimeLong -= 30;
						tempMinute += 30;
						if (tempMinute / 60 == 1) {
							tempHour++;
							if (tempHour == 24) {
								tempHour = 0;
							}
							tempMinute -= 60;
						}
						price += addPrice4;
						if (tempTimeLong <= 0) {
							exe = false;
						}
					}
				}
			}
		} else if (tempHour >= 21 && tempHour < 23) {
			// Same walk starting from price3. For example, starting at 22:50 for 45 minutes, the
			// first block moves the clock to 23:20 for 70, then one night block adds 50, total
			// 120.
			if (tempTimeLong / 30 == 0) {
				price += price3;
			} else {
				tempTimeLong -= 30;
				tempMinute += 30;
				if (tempMinute / 60 == 1) {
					tempHour++;
					if (tempHour == 24) {
						tempHour = 0;
					}
					tempMinute -= 60;
				}
				price += price3;
				if (tempTimeLong <= 0) {
					exe = false;
				}
				while (exe) {
					if (tempHour >= 8 && tempHour < 18) {
						tempTimeLong -= 60;
						tempHour++;
						if (tempHour == 24) {
							tempHour = 0;
						}
						price += addPrice1;
						if (tempTimeLong <= 0) {
							exe = false;
						}
					} else if (tempHour >= 18 && tempHour < 21) {
						tempTimeLong -= 30;
						tempMinute += 30;
						if (tempMinute / 60 == 1) {
							tempHour++;
							if (tempHour == 24) {
								tempHour = 0;
							}
							tempMinute -= 60;
						}
						price += addPrice2;
						if (tempTimeLong <= 0) {
							exe = false;
						}
					} else if (tempHour >= 21 && tempHour < 23) {
						tempTimeLong -= 30;
						tempMinute += 30;
						if (tempMinute / 60 == 1) {
							tempHour++;
							if (tempHour == 24) {
								tempHour = 0;
							}
							tempMinute -= 60;
						}
						price += addPrice3;
						if (tempTimeLong <= 0) {
							exe = false;
						}
					} else if ((tempHour >= 0 && tempHour < 8) || tempHour == 23) {
						tempTimeLong -= 30;
						tempMinute += 30;
						if (tempMinute / 60 == 1) {
							tempHour++;
							if (tempHour == 24) {
								tempHour = 0;
							}
							tempMinute -= 60;
						}
						price += addPrice4;
						if (tempTimeLong <= 0) {
							exe = false;
						}
					}
				}
			}
		} else if ((tempHour >= 0 && tempHour < 8) || tempHour == 23) {
			// The night band covers hour 23 and hours 0–7. Starting at 23:30 for 20 minutes costs
			// just 100.
			if (tempTimeLong / 30 == 0) {
				price += price4;
			} else {
				tempTimeLong -= 30;
				tempMinute += 30;
				if (tempMinute / 60 == 1) {
					tempHour++;
					if (tempHour == 24) {
						tempHour = 0;
					}
					tempMinute -= 60;
				}
				price += price4;
				if (tempTimeLong <= 0) {
					exe = false;
				}
				while (exe) {
					if (tempHour >= 8 && tempHour < 18) {
						tempTimeLong -= 60;
						tempHour++;
						if (tempHour == 24) {
							tempHour = 0;
						}
						price += addPrice1;
						if (tempTimeLong <= 0) {
							exe = false;
						}
					} else if (tempHour >= 18 && tempHour < 21) {
						tempTimeLong -= 30;
						tempMinute += 30;
						if (tempMinute / 60 == 1) {
							tempHour++;
							if (tempHour == 24) {
								tempHour = 0;
							}
							tempMinute -= 60;
						}
						price += addPrice2;
						if (tempTimeLong <= 0) {
							exe = false;
						}
					} else if (tempHour >= 21 && tempHour < 23) {
						tempTimeLong -= 30;
						tempMinute += 30;
						if (tempMinute / 60 == 1) {
							tempHour++;
							if (tempHour == 24) {
								tempHour = 0;
							}
							tempMinute -= 60;
						}
						price += addPrice3;
						if (tempTimeLong <= 0) {
							exe = false;
						}
					} else if ((tempHour >= 0 && tempHour < 8) || tempHour == 23) {
						tempTimeLong -= 30;
						tempMinute += 30;
						if (tempMinute / 60 == 1) {
							tempHour++;
							if (tempHour == 24) {
								tempHour = 0;
							}
							tempMinute -= 60;
						}
						price += addPrice4;
						if (tempTimeLong <= 0) {
							exe = false;
						}
					}
				}
			}
		}
		// The fee line is written before the surcharges are added, so it shows the base fee while
		// priceTotal includes them.
		StringBuffer detail = new StringBuffer();
		detail.append("出发时间：");
		detail.append(""
				+ ((mDay < 10) ? "0" + mDay : mDay) + "日");
		detail.append(mHour + "时"
				+ ((mMinute < 10) ? "0" + mMinute : mMinute) + "分.\n");
		// Same hours-and-minutes format as the seek bar label.
		detail.append("路程时间："
				+ (timeLong > 60 ? "" + timeLong / 60 + "小时" + timeLong % 60
						: timeLong) + "分.\n");
		detail.append("代驾费用：" + price + "元.");
		// Option 1 always adds 20. Option 2 adds 50 from hour 21 onward or before hour 6, else 20.
		// For example, a base of 90 with start option 2 at 22 h and end option 1 gives 90 + 50 +
		// 20 = 160.
		if (startAdd == 1) {
			detail.append("\n出发地加收：20元.");
			price += 20;
		} else if (startAdd == 2) {
				// && binds tighter than ||, so this reads as hour 21 or later, or hour 0–5.
				if (mHour >= 21 || mHour >= 0 && mHour < 6) {
					detail.append("\n出发地加收：50元.");
					price += 50;
				} else {
					detail.append("\n出发地加收：20元.");
					price += 20;
				}
		}
		// The end surcharge uses the same rule and the same departure hour as the start surcharge.
		if (endAdd == 1) {
			detail.append("\n目的地加收：20元.");
			price += 20;
		} else if (endAdd == 2) {
				if (mHour >= 21 || mHour >= 0 && mHour < 6) {
					detail.append("\n目的地加收：50元.");
					price += 50;
				} else {
					detail.append("\n目的地加收：20元.");
					price += 20;
				}
		}

		// The detail lists the base fee and each surcharge, while the total line shows the final
		// sum.
		priceDetail.setText(detail.toString());
		priceTotal.setText("费用合计：" + price + "元.");
	}
}
