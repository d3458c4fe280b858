/*
 * Draws a 240-degree dial gauge that shows an integer value from 0 to 100 and lets the user drag a
 * marker along the arc to change it. Measuring fixes the radius and centre from the view width.
 * Drawing lays out the ticks, the two end labels, the value text and the rotated marker bitmap,
 * and it also stores the marker's position for hit testing. A touch must land on the ring above
 * the arc's open ends, and moves near the marker then turn the touch angle into a value through
 * updateProgress. When a drag ends, the listener receives the final value; setVelocity and
 * setProgress change the value from code.
 */
package com.norvorix.AbdZone.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.norvorix.AbdZone.R;
import com.norvorix.AbdZone.face.MyHalfCricularSlideStopListener;

public class DashboardView4 extends View
{

    // 文字画笔
    private Paint wordPaint;
    /**
     * Paint for the fixed label under the centre; it has the same colour and size as wordPaint but
     * is kept separate.
     */
    private Paint gradePaint;
    /**
     * Scratch bounds reused on every draw: rect measures the value text and rect1 the label.
     */
    private Rect rect;
    private Rect rect1;
    // 字体大小
    private int wordSize = 20;

    private Context context;

    /**
     * Value span (mMax - mMin, 100 by default) and degrees per unit of value (240 / 100 = 2.4);
     * every sets how far the marker is rotated for each unit.
     */
    private double range;
    private double every;

    /**
     * Last touch action this view acted on; ACTION_UP notifies the listener only when this is
     * ACTION_MOVE, meaning updateProgress actually ran.
     */
    private int motionEvent;

    private Paint mPaint;
    private RectF mRectFArc;
    private RectF mRectFInnerArc;
    private Rect mRectText;
    /**
     * Marker image, scaled and turned once in init by conversionBitmap.
     */
    private Bitmap mDragBitmap;

    /**
     * Half-width in px of the touch band around the arc used by isOnRing: 30dp on each side of
     * mRadius.
     */
    int slideAbleLocation;
    /**
     * Marker position computed in onDraw for the current value; moves update the value only within
     * 65 px of it on both axes, and both stay at 0 until the first draw.
     */
    private float mDragBitmapX;
    private float mDragBitmapY;

    /**
     * Arc radius in px, set in onMeasure from the width so the circle fits inside the padding and
     * stroke.
     */
    private int mRadius;

    private int mPadding;

    /**
     * Both are set to half the measured width, so the centre lies on the vertical midline and as
     * far from the top as from the sides.
     */
    private float mCenterX;
    private float mCenterY;

    /**
     * Angles are in degrees clockwise from the +x axis, since y points down: the arc starts at 150
     * (lower left) and sweeps to 390, the same point as 30 (lower right).
     */
    private int mStartAngle = 150;
    private int mSweepAngle = 240;

    // 默认真实最小值
    private int mMin = 0;
    // 默认真实最大值
    private int mMax = 100;

    // 默认速度
    private int mVelocity = mMin;

    /**
     * Gradient stops for generateSweepGradient, filled in init from colour resources.
     */
    private int[] mColors;

    /**
     * Width of the tick lines; it is also part of the inset used for mRadius and for the first
     * tick's position.
     */
    private int mStrokeWidth;

    /**
     * 刻度部分
     */
    // 刻度分段数
    private int mSection = 25;
    private int mPortion = 2;
    // 刻度圆弧与刻度文字之间的刻度线的长度,以及刻度线和刻度文字之间的间距
    private int mLength1;
    private int mLength2;
    // 刻度尺的值
    private String[] mTexts;
    // 刻度尺的单位
    private String mHeaderText = "km/h";

    /**
     * 指针
     */
    // 指示圆的半径（指针旋转的半径）
    private int mPLRadius;
    // 预览圆半径
    private int mPSRadius;


    /**
     * Bitmap paint with dithering, filtering and antialiasing for drawing the scaled, rotated
     * marker.
     */
    Paint mBitmapPaint;

    /**
     * Optional callback, notified with the value when a drag ends.
     */
    private MyHalfCricularSlideStopListener onMyHalfCricularSlideStopListener;

    /**
     * The other constructors delegate here, so init runs once per instance; the shorter ones pass
     * null attrs and style 0.
     */
    public DashboardView4(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public DashboardView4(Context context)
    {
        this(context, null);
        this.context = context;
    }

    public DashboardView4(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
        this.context = context;
    }


    /**
     * Runs from the constructor before any measurement, so nothing built here may depend on
     * mRadius or the centre.
     */
    private void init()
    {
        // 设置文字画笔
        wordPaint = new Paint();
        wordPaint.setColor(Color.WHITE);
        wordPaint.setTextSize(sp2px(context, wordSize));

        gradePaint = new Paint();
        gradePaint.setColor(Color.WHITE);
        gradePaint.setTextSize(sp2px(context, wordSize));

        rect = new Rect();
        rect1 = new Rect();

        range = mMax - mMin;
        every = mSweepAngle / range;

        slideAbleLocation = dp2px(30);

        mStrokeWidth = dp2px(3);
        mLength1 = dp2px(8) + mStrokeWidth;// 长刻度的相对圆弧的长度
        mLength2 = mLength1 + dp2px(4); // 刻度文字相对于圆弧的长度

        mPaint = new Paint();//重要的画笔
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);//设置线冒为圆形
        mRectFArc = new RectF();
        mRectFInnerArc = new RectF();
        mRectText = new Rect();

        mBitmapPaint = new Paint();

        mBitmapPaint.setDither(true);

        // 双线性过滤
        mBitmapPaint.setFilterBitmap(true);

        // 抗锯齿
        mBitmapPaint.setAntiAlias(true);

        mTexts = new String[mSection + 1];
        // Labels step by (mMax - mMin) / mSection in integer division: 100 / 25 = 4 gives 0, 4,
        // ..., 100 for the 26 tick positions.
        for (int i = 0; i < mTexts.length; i++)
        {
            mTexts[i] = String.valueOf(mMin + ((mMax - mMin) / mSection) * i);
        }

        // 初始化颜色
        mColors = new int[3];
        // 初始化颜色数组，0：渐变开始颜色，1:渐变中间颜色，2:结束颜色
        mColors[0] = ContextCompat.getColor(getContext(), R.color.color_green);
        mColors[1] = ContextCompat.getColor(getContext(), R.color.color_yellow);
        mColors[2] = ContextCompat.getColor(getContext(), R.color.color_red);

        mDragBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.slide);

        // The decoded resource is replaced by its converted copy, so only the scaled and rotated
        // bitmap is kept.
        mDragBitmap = conversionBitmap(mDragBitmap, dp2px(15), dp2px(25));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 这句可以让padding起作用
        mPadding = Math.max(Math.max(getPaddingLeft(), getPaddingTop()), Math.max(getPaddingRight(), getPaddingBottom()));
        // Every side now uses the largest padding, so the circle has equal space on the left and
        // right.
        setPadding(mPadding, mPadding, mPadding, mPadding);
        //预期大小，此处随意
        int preferredSize = dp2px(260);
        // Width follows the parent's spec and is 260dp when unconstrained; e.g. a 780 px width
        // with no padding and a 9 px stroke gives mRadius (780 - 0 - 18) / 2 = 381.
        int widthSize = resolveSize(preferredSize, widthMeasureSpec);
        //此处是为了让半径保持一致，半径是整个控件能够显示的大小
        mRadius = (widthSize - mPadding * 2 - mStrokeWidth * 2) / 2;
        // 获取圆弧起始点的直角坐标值
        float[] startPoint = getCoordinatePoint(mRadius, mStartAngle);
        // 获取圆弧终点的直角坐标值
        float[] endPoint = getCoordinatePoint(mRadius, mStartAngle + mSweepAngle);
        // 起始点和终点的高的最大值（未使用）
        float heightX = Math.max(startPoint[1] + mRadius + mStrokeWidth * 2,
                endPoint[1] + mRadius + mStrokeWidth * 2);

        // Height ignores heightMeasureSpec and is always 180dp less mPadding.
        setMeasuredDimension(widthSize, dp2px(180) - mPadding);

        mCenterX = mCenterY = getMeasuredWidth() / 2f;

        mPaint.setTextSize(sp2px(16));

        mPaint.getTextBounds("0", 0, "0".length(), mRectText);

        mPLRadius = mRadius - dp2px(30);

        mPSRadius = dp2px(25);
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // 设置画笔样式
        mPaint.setStyle(Paint.Style.STROKE);

        // 画笔宽度
        mPaint.setStrokeWidth(mStrokeWidth);

        // 画笔颜色
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_light)); //此处是圆弧的颜色

        String message = mVelocity + "";
        // The value text is centred horizontally by half its measured width, moved left one more
        // px per character, with its baseline 20 px above the centre.
        wordPaint.getTextBounds(message, 0, message.length(), rect);

        int fontXiuZhen = 0;
        int messageLength = message.length();
        if (messageLength == 1)
        {
            fontXiuZhen = 1;
        }
        else if (messageLength == 2)
        {
            fontXiuZhen = 1;
        }
        else
        {
            fontXiuZhen = 1;
        }

        // 绘制文字
        canvas.drawText(message, mCenterX - (rect.width() / 2) - message.length(),
                mCenterY - 20, wordPaint);

        String grade = "等级";
        gradePaint.getTextBounds(grade, 0, grade.length(), rect1);

        // The label's baseline sits mRadius / 2 below the centre; mCenterX is used here and equals
        // mCenterY.
        canvas.drawText(grade, mCenterX - (rect1.width() / 2), mCenterX + mRadius / 2, gradePaint);

        // 画刻度线
        double offsetAngle = Math.toRadians(mStartAngle - 180);
        double cos = Math.cos(offsetAngle);
        double sin = Math.sin(offsetAngle);

        // With the 150-degree start, offsetAngle is -30 degrees, so (stopX, stopY) is the arc
        // point (centre - 0.866R, centre + R/2) and (startX, startY) lies mLength1 closer to the
        // centre on the same radius.
        float stopX = (float) (mPadding + mStrokeWidth + mRadius * (1 - cos));
        float stopY = (float) (mPadding + mStrokeWidth + mRadius * (1 - sin));
        float startX = (float) (mPadding + mStrokeWidth + mRadius - (mRadius - mLength1) * cos);
        float startY = (float) (mPadding + mStrokeWidth + mRadius - (mRadius - mLength1) * sin);

        // The canvas turns 9.6 degrees (240 / 25) per section and the same line is redrawn, giving
        // 26 ticks; restore undoes the accumulated rotation.
        canvas.save();
        canvas.drawLine(stopX, stopY, startX, startY, mPaint);

        float angleSweep = 1.0f * mSweepAngle / mSection;

        //没有被选中的部分的刻度的颜色
        for (int i = 0; i < mSection; i++)
        {
            canvas.rotate(angleSweep, mCenterX, mCenterY);
            canvas.drawLine(stopX, stopY, startX, startY, mPaint);
        }
        canvas.restore();

        mPaint.setTextSize(sp2px(16));
        mPaint.setStyle(Paint.Style.FILL);

        float angleText = 1.0f * mSweepAngle / mSection;

        // Anchors for all 26 labels are computed, but only indices 0 and mSection are drawn.
        for (int i = 0; i <= mSection; i++)
        {
            float angle = mStartAngle + angleText * i;

            // The last angle is 150 + 240 = 390, which getCoordinatePoint's final branch maps to
            // the same point as 30 degrees.
            float[] points = getCoordinatePoint(mRadius - mLength2, angle);

            // 适配各个位置
            float rotate = angle % 360;

            // At 150 degrees the text starts at the anchor and runs right; at 30 degrees it ends
            // at the anchor, so both end labels stay inside the arc.
            if (rotate > 135 && rotate < 225)
            {
                // 左边
                mPaint.setTextAlign(Paint.Align.LEFT);
            }
            else if ((rotate >= 0 && rotate < 45) || (rotate > 315 && rotate <= 360))
            {
                // 右边
                mPaint.setTextAlign(Paint.Align.RIGHT);
            }
            else
            {
                // 顶部和底部
                mPaint.setTextAlign(Paint.Align.CENTER);
            }
            mPaint.getTextBounds(mTexts[i], 0, mTexts[i].length(), mRectText);
            int height = mRectText.height();
            // 只显示第一个和最后一个
            if (i <= 0 || i >= mSection)
            {
                // Half the text height is added to the baseline so the glyphs are centred
                // vertically on the anchor.
                canvas.drawText(mTexts[i], points[0], points[1] + height / 2, mPaint);
            }

        }

        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp2px(10));

        SweepGradient sweepGradient = generateSweepGradient();
        mPaint.setShader(sweepGradient);

        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.FILL);

        mPaint.setShader(null);

        // Integer arithmetic truncates: value 50 gives 150 + 12000 / 100 = 270 (top), but value 1
        // gives 152 rather than 152.4.
        float currentAngle = mStartAngle + mSweepAngle * (mVelocity - mMin) / (mMax - mMin);
        float[] currentPoints = getCoordinatePoint(mRadius, currentAngle);

        // Only the hit-test point is stored here; the bitmap itself is placed by rotating the
        // canvas below.
        mDragBitmapX = currentPoints[0];
        mDragBitmapY = currentPoints[1];

        canvas.save();
        // Rotating by value * 2.4 degrees about the centre carries a bitmap drawn at the first
        // tick's arc point to the value's angle; e.g. value 50 turns it 120 degrees, from 150 to
        // 270.
        canvas.rotate((float) (mVelocity * every), mCenterX, mCenterY);

        // The bitmap is centred on the arc point, then shifted 10 px right before rotation.
        float left = stopX - mDragBitmap.getWidth() / 2;
        float top = stopY - mDragBitmap.getHeight() / 2;
        canvas.drawBitmap(mDragBitmap,
                left + 10f,
                top,
                mBitmapPaint);

        canvas.restore();
    }

    /**
     * Draws a seven-segment digit whose centre is num px right of the view centre and whose top is
     * 40dp below it; each segment (top, upper left, upper right, middle, lower left, lower right,
     * bottom) gets alpha 255 when lit for number and 25 when dim, and -1 dims them all, leaving
     * mPaint's alpha changed.
     */
    private void drawDigitalTube(Canvas canvas, int number, int num)
    {
        float startX = mCenterX + num;
        float startY = mCenterY + dp2px(40);
        int len = dp2px(5);
        int n = dp2px(10);
        int top = dp2px(2);
        mPaint.setAlpha(number != -1 && number != 1 && number != 4 ? 255 : 25);
        canvas.drawLine(startX - len, startY, startX + len, startY,
                mPaint);
        mPaint.setAlpha(
                number != -1 && number != 1 && number != 2 && number != 3 && number != 7 ? 255
                        : 25);
        canvas.drawLine(startX - len - top, startY + top, startX - len - top, startY + top + n,
                mPaint);
        mPaint.setAlpha(number != -1 && number != 5 && number != 6 ? 255 : 25);
        canvas.drawLine(startX + len + top, startY + top, startX + len + top, startY + top + n,
                mPaint);
        mPaint.setAlpha(
                number != -1 && number != 0 && number != 1 && number != 7 ? 255 : 25);
        canvas.drawLine(startX - len, startY + top + n + top, startX + len,
                startY + top + n + top, mPaint);
        mPaint.setAlpha(number != -1 && number != 1 && number != 3 && number != 4 &&
                number != 5 && number != 7 && number != 9 ? 255 : 25);
        canvas.drawLine(startX - len - top, startY + top + n + top + top, startX - len - top,
                startY + top + n + top + top + n, mPaint);
        mPaint.setAlpha(number != -1 && number != 2 ? 255 : 25);
        canvas.drawLine(startX + len + top, startY + top + n + top + top, startX + len + top,
                startY + top + n + top + top + n, mPaint);
        mPaint.setAlpha(number != -1 && number != 1 && number != 4 && number != 7 ? 255 : 25);
        canvas.drawLine(startX - len,
                startY + top + n + top + top + n + top, startX + len,
                startY + top + n + top + top + n + top, mPaint);

    }

    /**
     * Converts dp to px with the system display metrics, truncating; e.g. 30dp at density 3 is 90
     * px.
     */
    private int dp2px(int dp)
    {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Like dp2px but uses the scaled density, so text sizes follow the user's font scale.
     */
    private int sp2px(int sp)
    {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * 计算出弧形上某一角度点的x、y坐标
     *
     * @param radius     半径
     * @param dotDegrees 角度（度）
     * @return 直角坐标点
     */
    public float[] getCoordinatePoint(int radius, float dotDegrees)
    {
        // Every branch works out to (cx + r*cos d, cy + r*sin d) in screen coordinates, so 90 lies
        // below the centre and 270 above; angles over 270, including 390, use 360 - d in the last
        // branch and still give the correct point.
        float[] point = new float[2];

        double angle = Math.toRadians(dotDegrees);
        if (dotDegrees < 90)
        {
            point[0] = (float) (mCenterX + Math.cos(angle) * radius);
            point[1] = (float) (mCenterY + Math.sin(angle) * radius);
        }
        else if (dotDegrees == 90)
        {
            point[0] = mCenterX;
            point[1] = mCenterY + radius;
        }
        else if (dotDegrees > 90 && dotDegrees < 180)
        {
            angle = Math.PI * (180 - dotDegrees) / 180.0;
            point[0] = (float) (mCenterX - Math.cos(angle) * radius);
            point[1] = (float) (mCenterY + Math.sin(angle) * radius);
        }
        else if (dotDegrees == 180)
        {
            point[0] = mCenterX - radius;
            point[1] = mCenterY;
        }
        else if (dotDegrees > 180 && dotDegrees < 270)
        {
            angle = Math.PI * (dotDegrees - 180) / 180.0;
            point[0] = (float) (mCenterX - Math.cos(angle) * radius);
            point[1] = (float) (mCenterY - Math.sin(angle) * radius);
        }
        else if (dotDegrees == 270)
        {
            point[0] = mCenterX;
            point[1] = mCenterY - radius;
        }
        else
        {
            angle = Math.PI * (360 - dotDegrees) / 180.0;
            point[0] = (float) (mCenterX + Math.cos(angle) * radius);
            point[1] = (float) (mCenterY - Math.sin(angle) * radius);
        }

        return point;
    }

    /**
     * 获取颜色渐变
     */
    private SweepGradient generateSweepGradient()
    {
        // Stops run from 0 to 240 / 360 = 0.667, the arc's share of a full turn, with the middle
        // colour at 0.389 of a turn (140 degrees in).
        float[] positions = {
                0,
                0.3888889f,
                (float) mSweepAngle / 360
        };
        SweepGradient sweepGradient = new SweepGradient(
                mCenterX, mCenterY, mColors, positions);
        //  旋转的角度
        Matrix localMatrix = new Matrix();
        // A SweepGradient begins at 0 degrees, so rotating it by 147 degrees starts the first
        // colour just before the arc's 150-degree start.
        localMatrix.setRotate(mStartAngle - 3, mCenterX, mCenterY);
        //  应用旋转
        sweepGradient.setLocalMatrix(localMatrix);
        return sweepGradient;
    }

    /**
     * 获取当前速度
     */
    public int getVelocity()
    {
        return mVelocity;
    }

    /**
     * 设置速度
     *
     * @param data 目标速度
     */
    public void setVelocity(int data)
    {
        // Ignores repeats and out-of-range values and does not notify the listener; postInvalidate
        // allows calls from a non-UI thread.
        if ((mVelocity != data) && (data >= mMin && data <= mMax))
        {
            mVelocity = data;
            postInvalidate();
        }

    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:

                // Returning true claims the gesture; the limit mRadius + paddingTop + mRadius / 2
                // is one stroke width above the chord joining the arc ends (centre + R/2), so
                // touches in the open gap are ignored.
                if (isOnRing(x, y) && y <= (mRadius + this.getPaddingTop()) + mRadius / 2)
                {
                    motionEvent = MotionEvent.ACTION_DOWN;
                    return true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Moves below that line are consumed without changing the value.
                if (y > mRadius + this.getPaddingTop() + mRadius / 2)
                {
                    return true;
                }

                // The 65 px tolerance is in raw px, not dp, and is measured from the marker point
                // saved by the last onDraw, so a move far from the marker does not make the value
                // jump.
                if (x - mDragBitmapX < 65 && x - mDragBitmapX > -65)
                {
                    if (y - mDragBitmapY < 65 && y - mDragBitmapY > -65)
                    {
                        updateProgress(x, y);
                        motionEvent = MotionEvent.ACTION_MOVE;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The stored action is not reset here, so it stays ACTION_MOVE until the next
                // accepted ACTION_DOWN.
                if (motionEvent == MotionEvent.ACTION_MOVE)
                {
                    if (onMyHalfCricularSlideStopListener != null)
                    {
                        onMyHalfCricularSlideStopListener.onSlideStopClick(mVelocity);
                        invalidate();
                    }
                }
                break;
            default:
                break;
        }
        // Other cases, including an ACTION_DOWN off the ring, fall back to View's default
        // handling.
        return super.onTouchEvent(event);
    }

    /**
     * True when the distance from the centre lies strictly within slideAbleLocation of mRadius;
     * e.g. with mRadius 381 and a 90 px band, between 291 and 471.
     */
    private boolean isOnRing(float x, float y)
    {
        final double value = Math
                .sqrt(Math.pow(x - mCenterX, 2) + Math.pow(y - mCenterY, 2));
        return value < mRadius + slideAbleLocation && value > mRadius - slideAbleLocation;
    }

    private void updateProgress(int progressX, int progressY)
    {
        // Values change by 100 / 240 ≈ 0.4167 per degree along the arc.
        double speedPerAngle = (double) (mMax - mMin) / mSweepAngle;

        //2、计算角度
        // 获取与X轴的夹解
        double c = Math.atan2(progressY - mCenterY, progressX - mCenterX);

        //3、角度转化为-180到180度
        // 转化为角度
        double degree = 180 * c / Math.PI;

        // atan2 on screen coordinates gives degrees clockwise in (-180, 180]: from 150 to 180 the
        // offset is degree - 150 (180 gives round(12.5) = 13); the upper half and 0 to 30 use
        // degree + 210, so -90 gives 50 and 30 gives 100; above 120 and below 150 snaps to 0; from
        // 30 to 120 the value is unchanged.
        if (degree >= 0)
        {
            if (degree >= mStartAngle)
            {
                mVelocity = (int) Math.round((degree - mStartAngle) * speedPerAngle);
            }
            else if (degree <= 30)
            {
                mVelocity = (int) Math
                        .round((degree + 210) * speedPerAngle);
            }
            else if (degree < mStartAngle && degree > 120)
            {
                mVelocity = 0;
            }
        }
        else
        {
            mVelocity = (int) Math.round((degree + 210) * speedPerAngle);
        }
        // Unlike setVelocity there is no range or repeat check; the mapping above keeps results in
        // 0 to 100.
        invalidate();
    }

    /**
     * Scales the bitmap to newWidth by newHeight px, then turns it 60 degrees; the result holds
     * the rotated image's bounding box, so it is larger than the scaled size.
     */
    private Bitmap conversionBitmap(Bitmap oldBitmap, int newWidth, int newHeight)
    {
        int width = oldBitmap.getWidth();
        int height = oldBitmap.getHeight();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        matrix.postRotate(60);
        return Bitmap.createBitmap(oldBitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * sp转换px
     *
     * @param pxValue sp值
     */
    private int sp2px(Context context, float pxValue)
    {
        // Uses this context's scaled density and rounds half up; e.g. wordSize 20 at scaled
        // density 3 gives 60.5, cast to 60.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue * scale + 0.5f);
    }

    public void setMyHalfCricularSlideStopListener(MyHalfCricularSlideStopListener onMyHalfCricularSlideStopListener)
    {
        this.onMyHalfCricularSlideStopListener = onMyHalfCricularSlideStopListener;
    }

    /**
     * Assigns any in-range value even when unchanged, and redraws even when the value is rejected;
     * invalidate must run on the UI thread.
     */
    public void setProgress(int progress)
    {
        if (progress <= mMax && progress >= mMin)
        {
            this.mVelocity = progress;
        }
        invalidate();
    }
}
