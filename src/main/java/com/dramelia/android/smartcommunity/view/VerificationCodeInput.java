/*
 * Turns an EditText into a row of boxNum boxes and draws the content itself in place of the normal
 * text layout. Each box is drawn, each typed character is centred in its box, and a blinking
 * cursor line marks the next empty box. onMeasure computes boxWidth and the shared
 * boxBackgroundRect, and onDraw reuses them. The view is its own TextWatcher: each edit refreshes
 * currentPosition, redraws, reports to the listener and trims input past boxNum. A Handler toggles
 * the blink flag every 400 ms between attach and detach.
 */
package com.dramelia.android.smartcommunity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.dramelia.android.smartcommunity.R;

public class VerificationCodeInput extends AppCompatEditText implements TextWatcher {

    /**
     * Box count from XML; it must be above zero, since onMeasure divides by it.
     */
    private int boxNum;
    private int boxWidth;
    private int boxMargin;
    private int cursorColor;
    /**
     * Box drawable from boxBg; onDraw draws it for every box, so the attribute is required.
     */
    private Drawable boxBackground;
    private Rect boxBackgroundRect = new Rect();
    private int[] boxBackgroundState = new int[1];
    private Paint paint = new Paint();
    /**
     * Number of characters typed, which is also the index of the box waiting for the next one.
     */
    private int currentPosition;
    /**
     * Blink phase; the cursor is drawn only while this is false.
     */
    private boolean isCursorShowing;
    private OnVerificationCodeChangedListener onCodeChangedListener;

    public VerificationCodeInput(Context context) {
        this(context, null);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取自定义属性值
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VerificationCodeInput);
        boxNum = typedArray.getInteger(R.styleable.VerificationCodeInput_boxNum, 0);
        boxMargin = typedArray.getDimensionPixelSize(R.styleable.VerificationCodeInput_boxMargin, 0);
        boxBackground = typedArray.getDrawable(R.styleable.VerificationCodeInput_boxBg);
        cursorColor = typedArray.getColor(R.styleable.VerificationCodeInput_cursorColor, Color.BLACK);
        paint.setColor(cursorColor);
        typedArray.recycle();

        // 设置为LTR
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }

        // 设置可获得焦点
        setFocusableInTouchMode(true);

        // 注册每一位字符的变化监听
        addTextChangedListener(this);
    }

    public void setOnCodeChangedListener(OnVerificationCodeChangedListener onCodeChangedListener) {
        this.onCodeChangedListener = onCodeChangedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 计算宽度
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            ViewGroup parent = ((ViewGroup) getParent());
            // When the width is not exact, the parent's current width is used, so the parent must
            // be a ViewGroup.
            widthSize = parent.getWidth();
        }
        // Margins sit only between boxes: a width of 600, a margin of 20 and 4 boxes give (600 -
        // 60) / 4 = 135.
        boxWidth = (widthSize - boxMargin * (boxNum - 1)) / boxNum;


        // 计算高度
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            // Without an exact height the boxes come out square.
            heightSize = boxWidth;
        }

        // 初始化背景矩形的边界
        boxBackgroundRect.top = 0;
        boxBackgroundRect.left = 0;
        boxBackgroundRect.bottom = heightSize;
        boxBackgroundRect.right = boxWidth;

        // 设置控件宽高
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 获取已经输入的字符数量
        currentPosition = getText().length();

        // 计算文本所占的宽高
        int textWidth = boxWidth - getPaddingLeft() - getPaddingRight();
        int textHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        // 先绘制矩形
        boxBackgroundRect.offsetTo(0, 0);
        for (int i = 0; i < boxNum; i++) {
            canvas.save();
            // Boxes up to and including currentPosition are drawn selected; with 2 characters
            // typed, boxes 0, 1 and 2 are selected.
            if (i <= currentPosition) {
                boxBackground.setBounds(boxBackgroundRect);
                boxBackgroundState[0] = android.R.attr.state_selected;
                boxBackground.setState(boxBackgroundState);
                boxBackground.draw(canvas);
            } else {
                boxBackground.setBounds(boxBackgroundRect);
                boxBackground.setState(getDrawableState());
                boxBackground.draw(canvas);

            }
            boxBackgroundRect.offset(boxWidth + boxMargin, 0);

            canvas.restore();
        }


        // 再绘制字符
        String charSequence = getText().toString();
        float x;
        float y;
        for (int i = 0; i < charSequence.length(); i++) {
            canvas.save();

            // 计算字符坐标
            x = i * (boxWidth + boxMargin) + getPaddingLeft() + textWidth / 2;
            TextPaint textPaint = getPaint();
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(getCurrentTextColor());
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Places the baseline so the font's top-to-bottom span is centred vertically within
            // textHeight.
            float baseline = (textHeight - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
            y = baseline;

            canvas.drawText(String.valueOf(charSequence.charAt(i)), x, y, textPaint);
            canvas.restore();
        }

        // 绘制光标
        if (!isCursorShowing && isCursorVisible() && currentPosition < boxNum && hasFocus()) {
            canvas.save();
            x = currentPosition * (boxMargin + boxWidth) + getPaddingLeft() + textWidth / 2;
            float startY = textHeight / 4;
            float stopY = textHeight - startY;
            canvas.drawLine(x, startY, x, stopY, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
            setSelection(getText().length());// 光标移动到文本最后
            showKeyBoard(getContext());
            // Returning false on ACTION_DOWN skips the base EditText's handling, so its own
            // selection and the rest of the gesture are not processed.
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        currentPosition = getText().length();
        postInvalidate();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        currentPosition = getText().length();
        postInvalidate();
        if (onCodeChangedListener != null) {
            onCodeChangedListener.onVerCodeChanged(getText(), start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        currentPosition = getText().length();
        postInvalidate();
        // Trimming below edits the text again, so this watcher runs once more with exactly boxNum
        // characters. Pasting 6 characters into 4 boxes deletes 2, and onInputCompleted then fires
        // on that second run.
        if (getText().length() == boxNum && onCodeChangedListener != null) {
            onCodeChangedListener.onInputCompleted(getText());
        } else if (getText().length() > boxNum) {
            // 如果填入字符过多，在此处进行截取
            getText().delete(boxNum, getText().length());
        }
    }

    /**
     * Only message 1 is used, and each one reschedules itself, forming a 400 ms blink loop.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            isCursorShowing = !isCursorShowing;
            handler.sendEmptyMessageDelayed(1, 400);
            postInvalidate();
            return true;
        }
    });

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the blink loop; onDetachedFromWindow removes the pending message to stop it.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(1);
    }

    /**
     * 显示键盘
     */
    public void showKeyBoard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Called on every touch down after focusing, so the keyboard opens even when the view
        // already has focus.
        imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
    }

    /**
     * onVerCodeChanged reports every edit with the full text; onInputCompleted fires when the
     * length reaches boxNum.
     */
    public interface OnVerificationCodeChangedListener {

        void onVerCodeChanged(CharSequence charSequence, int start, int before, int count);

        void onInputCompleted(CharSequence charSequence);
    }
}
