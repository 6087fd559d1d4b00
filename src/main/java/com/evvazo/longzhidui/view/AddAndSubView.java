/*
 * A quantity stepper: an inflated layout with subtract and add image buttons around a numeric
 * EditText, kept between 1 and an optional maximum. Button clicks, typed text and focus loss all
 * go through setNum or the text watcher, which check the value and report to one
 * OnNumChangeListener through onNumChange or onNumError. Because setNum rewrites the EditText, it
 * re-enters the text watcher, so one click usually reports a TYPE_INPUT change before its TYPE_ADD
 * or TYPE_SUBTRACT one. The shown value lives in the EditText text, and the num field is a working
 * copy that getNum does not read.
 */
package com.evvazo.longzhidui.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvazo.longzhidui.R;

public class AddAndSubView extends LinearLayout {
	/** 减按钮 */
	public static final int TYPE_SUBTRACT = 0;
	/** 加按钮 */
	public static final int TYPE_ADD = 1;
	/** 中间输入数 */
	public static final int TYPE_INPUT = 2;
	/**
	 * Upper limit for the count. The text watcher replaces 0 with Integer.MAX_VALUE, so an unset
	 * maximum means no limit. Because initView's setNum(1) fires that watcher during construction,
	 * max is already Integer.MAX_VALUE when setMax has not been called.
	 */
	int max;
	/**
	 * Initialised from getContext() after super runs, which the AttributeSet constructor relies on
	 * because it never assigns context itself.
	 */
	private Context context = getContext();
	/** 加按钮 */
	private ImageView addButton;
	/** 减按钮 */
	private ImageView subButton;
	/** 中间数量编辑区 */
	private EditText numEdit;
	/**
	 * Working copy used by the click handler, while getNum reads the EditText, so the two can
	 * differ; for example, a click on empty text leaves this at 0 while the field shows 1.
	 */
	int num = 1;
	private OnNumChangeListener onNumChangeListener;
	private boolean usable = true;
	/**
	 * When false, clicks still check the value and notify, but the displayed count stays
	 * unchanged.
	 */
	public boolean isAutoChangeNum = true; // 是否自动更改Num值，默认为true

	public AddAndSubView(Context context) {
		super(context);
		this.context = context;
		this.num = 1;
		control();
	}

	public AddAndSubView(Context context, int defalutNum) {
		super(context);
		this.context = context;
		this.num = defalutNum;
		control();
	}

	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.num = 1;
		control();
	}

	/**
	 * Shared by all constructors: the views must be inflated before the click listeners can be
	 * attached to them.
	 */
	private void control() {
		this.setPadding(1, 1, 1, 1);
		initView();
		setViewListener();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// Inflated without a parent and attached with addView below, so the layout's root becomes
		// this LinearLayout's child.
		View view = LayoutInflater.from(context).inflate(
				R.layout.add_sub_view, null);
		addButton = (ImageView) view.findViewById(R.id.add_btn_id);
		subButton = (ImageView) view.findViewById(R.id.sub_btn_id);
		numEdit = (EditText) view.findViewById(R.id.num_edit);
		// The watcher is registered before setNum(1), so the initial text passes through it too,
		// and that is where a zero max becomes unlimited.
		numEdit.addTextChangedListener(new OnTextChangeListener());
		numEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {				
				// Only an empty field is repaired on blur. setNum(1) also passes through the text
				// watcher, so the listener sees TYPE_INPUT with 1 from there and again here.
				if(!hasFocus && TextUtils.isEmpty(numEdit.getText().toString().trim())){
					setNum(1);
					if (onNumChangeListener!=null) {
						onNumChangeListener.onNumChange(AddAndSubView.this, AddAndSubView.TYPE_INPUT, 1);
					}
				}
			}
		});
		setNum(1);
		this.addView(view);
	}

	/**
	 * 设置按钮与中间编辑区域的距离
	 * 
	 * @param distance
	 *            距离值
	 */
	public void setMiddleDistance(int distance) {
		numEdit.setPadding(distance, 0, distance, 0);
	}

	/**
	 * 输入框中的最大值
	 * 
	 * @param maxNum
	 */
	public void setMax(int maxNum) {
		this.max = maxNum;
	}

	/**
	 * 设置编辑区域显示的数量
	 * 
	 * @param num
	 *            显示的数量
	 */
	public void setNum(int num) {
		this.num = num;
		// For num <= 0 the subtract button and field are hidden. setText below then re-enters the
		// text watcher, which sends "至少购买1张" and calls setNum(1), making them visible again.
		if (num > 0) {
			setAddBtnBackgroudResource(R.drawable.add_btn);
			setSubBtnBackgroudResource(R.drawable.sub_btn);
			subButton.setVisibility(VISIBLE);
			numEdit.setVisibility(VISIBLE);
		} else {
			setAddBtnBackgroudResource(R.drawable.add_btn);
			setSubBtnBackgroudResource(R.drawable.sub_btn);
			subButton.setVisibility(INVISIBLE);
			numEdit.setVisibility(INVISIBLE);
		}
		numEdit.setText(String.valueOf(num));
		Editable etext = numEdit.getText();
		// Moves the cursor to the end of the new text so typing continues after the digits.
		Selection.setSelection(etext, etext.length());
	}

	/**
	 * 获取当前显示的数量值
	 * 
	 * @return 显示数量值
	 */
	public int getNum() {
		// Blank or whitespace-only text counts as 0, while other text is parsed without trimming.
		if(!TextUtils.isEmpty(numEdit.getText().toString().trim())){
			return Integer.parseInt(numEdit.getText().toString());
		}else{
			return 0;
		}
	}

	/**
	 * 设置添加按钮的背景图片
	 * 
	 * @param addBtnDrawable
	 *            图片资源
	 */
	public void setAddBtnBackgroudResource(int addBtnDrawable) {
		addButton.setBackgroundResource(addBtnDrawable);
	}

	/**
	 * 设置减少按钮的背景图片
	 * 
	 * @param subBtnDrawable
	 *            图片资源
	 */
	public void setSubBtnBackgroudResource(int subBtnDrawable) {
		subButton.setBackgroundResource(subBtnDrawable);
	}

	/**
	 * 设置是否自动更改Num，如果为false，则点击加减按钮不会变化
	 * 
	 * @param isAutoChangeNum
	 */
	public void setAutoChangeNumber(boolean isAutoChangeNum) {
		this.isAutoChangeNum = isAutoChangeNum;
	}

	/**
	 * 设置文本框前后按钮的颜色
	 * 
	 * @param addBtnColor
	 * @param subBtnColor
	 */
	public void setButtonBgColor(int addBtnColor, int subBtnColor) {
		addButton.setBackgroundColor(addBtnColor);
		subButton.setBackgroundColor(subBtnColor);
	}

	/**
	 * 设置点击按钮后NumChange的监听
	 * 
	 * @param onNumChangeListener
	 *            监听器
	 */
	public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
		this.onNumChangeListener = onNumChangeListener;
	}

	/**
	 * 添加ViewListener
	 */
	private void setViewListener() {
		addButton.setOnClickListener(new OnButtonClickListener());
		subButton.setOnClickListener(new OnButtonClickListener());
	}

	/**
	 * 设置按钮是否可用
	 * 
	 * @param usable
	 */
	public void setUsable(boolean usable) {
		// The flag is only stored for getUsable; the blocking itself comes from turning off clicks
		// on both buttons and editing of the field.
		this.usable = usable;
		addButton.setClickable(usable);
		subButton.setClickable(usable);
		numEdit.setEnabled(usable);
	}

	/**
	 * 按钮是否可用
	 */
	public boolean getUsable() {
		return usable;
	}

	/**
	 * 按钮点击监听类
	 */
	private class OnButtonClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			// With empty text the field is reset to "1" and the text watcher reports TYPE_INPUT 1;
			// no add or subtract step is taken.
			String numString = numEdit.getText().toString();
			if (TextUtils.isEmpty(numString)) {
				num = 0;
				numEdit.setText("1");
			} else {
				num = Integer.parseInt(numString);
				if (view.getId() == R.id.add_btn_id) {//加
					// At or above max the count is not raised; for example, with max 5 and text
					// "5" the listener gets the limit message and the text is rewritten to 5.
					if (num >= max) {
						if (onNumChangeListener != null) {
							onNumChangeListener.onNumError("最多只能购买"+max+"张");
							setNum(num);
						}
					} else {
						// Branch for an incremented value that is still negative: it undoes the
						// increment and hides the field and subtract button, as setNum does for
						// non-positive counts.
						if (++num < 0) {
							if (onNumChangeListener != null) {
								onNumChangeListener.onNumError("出错了");
							}
							num--;
							subButton.setVisibility(INVISIBLE);
							numEdit.setVisibility(INVISIBLE);
							setAddBtnBackgroudResource(R.drawable.add_btn);
						} else {

							setAddBtnBackgroudResource(R.drawable.add_btn);
							subButton.setVisibility(VISIBLE);
							numEdit.setVisibility(VISIBLE);
							if (isAutoChangeNum) {
								// Normally this shows the new value. With auto-change off it
								// rewrites the old one (num - 1), so the listener below gets the
								// unchanged count.
								setNum(num);
							} else {
								setNum(num - 1);
							}
							Editable etext = numEdit.getText();
							Selection.setSelection(etext, etext.length());
							if (onNumChangeListener != null) {
								// getNum reads the field after setNum's pass through the watcher;
								// for example, 3 → 4 reports TYPE_INPUT 4, then TYPE_ADD 4.
								onNumChangeListener.onNumChange(AddAndSubView.this, AddAndSubView.TYPE_ADD, getNum());
							}
						}
					}

				} else if (view.getId() == R.id.sub_btn_id) {//减
					// Decrement first, then check: from 1 the value would be 0, so only the error
					// is sent and the text stays 1.
					if (--num < 1) {
						if (onNumChangeListener != null) {
							onNumChangeListener.onNumError("至少购买1张");
						}
					} else {
						setAddBtnBackgroudResource(R.drawable.add_btn);
						subButton.setVisibility(VISIBLE);
						numEdit.setVisibility(VISIBLE);
						if (isAutoChangeNum) {
							numEdit.setText(String.valueOf(num));
						} else {
							// Undoes the decrement so num matches the unchanged text.
							num++;
						}
						Editable etext = numEdit.getText();
						Selection.setSelection(etext, etext.length());
						if (onNumChangeListener != null) {
							onNumChangeListener.onNumChange(AddAndSubView.this, AddAndSubView.TYPE_SUBTRACT, getNum());
						}
					}
				}
			}
		}
	}

	/**
	 * 数量变化监听类
	 */
	class OnTextChangeListener implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			if (!TextUtils.isEmpty(text)) {
				int num = Integer.parseInt(text);
				// A max of 0 is treated as unlimited, and Integer.MAX_VALUE is written back into
				// the field.
				if (max == 0) {
					max = Integer.MAX_VALUE;
				}
				// Above the limit the text is clamped to max. For example, typing 12 with max 10
				// calls setNum(10), whose own pass through this watcher reports TYPE_INPUT 10
				// before the error is sent.
				if (num>max) {
					setNum(max);
					if (onNumChangeListener != null) {
						onNumChangeListener.onNumError("最多只能购买"+max+"张");
					}
				}else if (num <= 0) {
					if (onNumChangeListener != null) {
						onNumChangeListener.onNumError("至少购买1张");
					}
					setNum(1);
				}else{
					if (onNumChangeListener != null) {
						onNumChangeListener.onNumChange(AddAndSubView.this, AddAndSubView.TYPE_INPUT, num);
					}
				}
			}
		}
	}


	/**
	 * 数量变化监听接口
	 */
	public static interface OnNumChangeListener {
		/**
		 * 数量变化回调方法
		 * 
		 * @param view
		 *            触发数量变化的视图
		 * 
		 * @param type
		 *            变化类型，减，加，手动输入
		 * 
		 * @param currentNum
		 *            当前数量
		 */
		public void onNumChange(View view, int type, int currentNum);

		/**
		 * 数量超出范围错误回调方法
		 * 
		 * @param errorMsg
		 *            错误信息
		 */
		public void onNumError(String errorMsg);
	}

}
