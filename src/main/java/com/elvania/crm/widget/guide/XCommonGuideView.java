/*
 * Shows a full-window guide overlay that points out one target view with hint images and a bottom
 * bar holding page dots and next, skip and done buttons. The caller sets the target, direction,
 * images and page numbers, then calls show(), which attaches the overlay to the activity's decor
 * view and listens for the target's layout. Once the target has a nonzero size, onGlobalLayout
 * records its window position once, builds the child views for the chosen direction and the bottom
 * bar, and then stops listening. onDraw either fills the overlay with the guide colour or, when
 * background drawing is on, dims the screen and cuts a rounded hole at the target. A next click
 * clears the children and resets the state so the listener can set up the following page; the
 * other buttons detach the overlay.
 */
package com.elvania.crm.widget.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DisplayUtil;

public class XCommonGuideView extends RelativeLayout implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener
{

    private int centerType;

    private int centerBackgrouthight;

    private int backgroundColor;

    private int pageTotal = 3;

    private int currentPage = 0;

    public enum Direction
    {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM,
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM,
        CURRENT_POSITION,
        CENTER
    }

    /**
     * View being highlighted; its window position and size drive every placement below, and a null
     * target stops onGlobalLayout and onDraw early.
     */
    private View targetView;

    /**
     * Midpoint of the target in window coordinates, computed once per state from location plus
     * half the width and height; restoreState clears it so the next page computes it again.
     */
    private int[] center;

    /**
     * Top-left of the target from getLocationInWindow; because the overlay fills the decor view,
     * these values can be used directly as margins.
     */
    private int[] location;

    /**
     * Half the target's diagonal, filled in the first time layout succeeds while it is still 0.
     */
    private int radius;

    private Direction direction;

    private int tagViewImagId;

    private int arrowImagId;

    private int tipImagId;

    private int centerBackgrout;

    private Context mContext;

    /**
     * Set once the target reports a positive width and height; it latches so later layout
     * callbacks return at once.
     */
    private boolean isMeasured;

    /**
     * Guards addBottomLayout so the bottom bar is inflated only once per state.
     */
    private boolean isAddBottomLayout;

    private Paint mCirclePaint;

    private Bitmap bitmap;

    private Canvas canvas;

    private ScaleType scaleType = ScaleType.MATRIX;

    private int xArrowPadding;

    private boolean isDrawBackgroud;

    /**
     * Drawing is enabled because a ViewGroup skips onDraw by default, and the dimmed background
     * with the hole is drawn there.
     */
    public XCommonGuideView(Context context)
    {
        super(context);
        mContext = context;
        setWillNotDraw(false);
    }

    /**
     * 恢复当前所有参数至默认状态
     */
    public void restoreState()
    {
        // Resets to the defaults used before a page is configured. The guide and dismiss listeners
        // and the direction are kept, so the next page needs only its target, images and page
        // numbers.
        setWillNotDraw(false);
        pageTotal = 3;
        currentPage = 0;
        isMeasured = false;
        isAddBottomLayout = false;
        targetView = null;
        center = null;
        location = null;
        radius = 0;
        tagViewImagId = 0;
        arrowImagId = 0;
        tipImagId = 0;
        centerBackgrout = 0;
        centerType = 0;
        centerBackgrouthight = 0;
        backgroundColor = 0;
        mCirclePaint = null;
        bitmap = null;
        canvas = null;
        scaleType = ScaleType.MATRIX;
        xArrowPadding = 0;
        isDrawBackgroud = false;
        // Reapplies the plain guide colour because the dimmed hole is drawn only while
        // isDrawBackgroud is set.
        setBackgroundColor(MainApplication.getInstance().getResources().getColor(R.color.color_guide_bg));
    }

    /**
     * 设置对象view
     * 
     * @param targetView
     */
    public void setTargetView(View targetView)
    {
        this.targetView = targetView;
    }

    /**
     * 设置参数，方向为左上角
     * 
     * @param tagViewImagId
     * @param arrowImagId
     * @param tipImagId
     */
    public void setLeftTipImage(int tagViewImagId, int arrowImagId, int tipImagId)
    {
        this.tagViewImagId = tagViewImagId;
        this.arrowImagId = arrowImagId;
        this.tipImagId = tipImagId;
    }

    /**
     * 设置参数方向为居中
     * 
     * @param tipImagId
     * @param centerBackgrout
     * @param centerType
     */
    public void setCenterTipImage(int tipImagId, int centerBackgrout, int centerType)
    {
        // centerBackgrout is applied only when a nonzero center height has also been set; see
        // creatCenterCustomGuideView.
        this.centerType = centerType;
        this.centerBackgrout = centerBackgrout;
        this.tipImagId = tipImagId;
    }

    /**
     * @param centerBackgrouthight the centerBackgrouthight to set
     */
    public void setCenterBackgrouthight(int centerBackgrouthight)
    {
        this.centerBackgrouthight = centerBackgrouthight;
    }

    /**
     * 设置点击监听
     * 
     * @param guideListener
     */
    public void setGuideListener(GuideListener guideListener)
    {
        this.guideListener = guideListener;
    }

    /**
     * 设置关闭监听
     * 
     * @param guideDismiss
     */
    public void setGuideDismiss(GuideDismiss guideDismiss)
    {
        this.guideDismiss = guideDismiss;
    }

    /**
     * 设置当前页
     * 
     * @param pageTotal
     * @param currentPage
     */
    public void setCurrentPage(int pageTotal, int currentPage)
    {
        this.currentPage = currentPage;
        this.pageTotal = pageTotal;
    }

    /**
     * 设置一个方向
     * 
     * @param direction the direction to set
     */
    public void setDirection(Direction direction)
    {
        this.direction = direction;
    }

    /**
     * @param isDrawBackgroud the isDrawBackgroud to set
     */
    public void setDrawBackgroud(boolean isDrawBackgroud)
    {
        this.isDrawBackgroud = isDrawBackgroud;
    }

    /**
     * @param xArrowPadding the xArrowPadding to set
     */
    public void setxArrowPadding(int xArrowPadding)
    {
        // Stored in pixels: the value passed is taken as dp and converted here, once.
        this.xArrowPadding = DisplayUtil.dip2px(xArrowPadding);
    }

    /**
     * @param scaleType the scaleType to set
     */
    public void setScaleType(ScaleType scaleType)
    {
        this.scaleType = scaleType;
    }

    private void addBottomLayout()
    {
        // 添加底部布局
        if (!isAddBottomLayout)
        {
            isAddBottomLayout = true;
            // The bar is given the full window height, so the layout file decides where the
            // buttons sit inside an area that covers the whole overlay.
            View bottomLayout = LayoutInflater.from(mContext).inflate(R.layout.guide_bottom_layout, null);
            RelativeLayout.LayoutParams position = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DisplayUtil.getWindowHight());
            bottomLayout.setLayoutParams(position);
            View nextTip = bottomLayout.findViewById(R.id.guide_bottom_next);
            View setupTip = bottomLayout.findViewById(R.id.guide_bottom_setup);
            View setupTipOK = bottomLayout.findViewById(R.id.guide_bottom_know);
            nextTip.setOnClickListener(this);
            setupTip.setOnClickListener(this);
            setupTipOK.setOnClickListener(this);

            View setupLayout = bottomLayout.findViewById(R.id.guide_bottom_know_layout);
            View bottom = bottomLayout.findViewById(R.id.guide_bottom_layout);
            // On the last page the done layout replaces next and skip; for example, with pageTotal
            // 3 only currentPage 2 shows the done button.
            if ((pageTotal - 1) == currentPage)
            {
                setupLayout.setVisibility(View.VISIBLE);
                bottom.setVisibility(View.GONE);
            }
            else
            {
                setupLayout.setVisibility(View.GONE);
                bottom.setVisibility(View.VISIBLE);
            }
            LinearLayout layout = (LinearLayout)bottomLayout.findViewById(R.id.guide_bottom_pageLayout);
            addPageImage(layout);

            removeView(bottomLayout);
            addView(bottomLayout);
        }
    }

    private void addPageImage(LinearLayout layout)
    {
        if (pageTotal == 1)
            return;
        // One dot per page, each 15dp from the previous one, and the current page gets the
        // selected image. A single page shows no dots. All dots share one params object.
        layout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(DisplayUtil.dip2px(15), 0, 0, 0);
        for (int i = 0; i < pageTotal; i++)
        {
            ImageView imageview = new ImageView(mContext);
            imageview.setLayoutParams(params);
            if (i == currentPage)
            {

                imageview.setImageResource(R.mipmap.guide_sel_page);
                imageview.setScaleType(ScaleType.FIT_XY);
            }
            else
                imageview.setImageResource(R.mipmap.guide_unsel_page);
            layout.addView(imageview);
        }
    }

    public interface GuideListener
    {
        void onGuideNextListener();
    }

    private GuideListener guideListener;

    public interface GuideDismiss
    {
        void onGuideDismissListener(int currentPage);
    }

    private GuideDismiss guideDismiss;

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.guide_bottom_next)
        {
            // Removes every child, including the bottom bar, while the overlay itself stays
            // attached, so the next page is built inside the same view.
            hideView();
            // The reset comes before the callback, so the listener can configure the next page and
            // call show or showNextView on a clean state.
            restoreState();
            if (guideListener != null)
                guideListener.onGuideNextListener();
            return;
        }
        else if (id == R.id.guide_bottom_setup)
        {
            removeMaterialView();
        }
        else if (id == R.id.guide_bottom_know)
        {
            removeMaterialView();
        }
        // Runs for the setup and closing clicks. "next" returns earlier, as the guide continues.
        if (guideDismiss != null)
            guideDismiss.onGuideDismissListener(currentPage);
    }

    /**
     * 直接显示页面
     */
    public void show()
    {
        try
        {
            // A context that is not an Activity throws here; the catch prints it and the overlay
            // is never added.
            Activity act = (Activity)mContext;
            Window window = act.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // The window is forced to full size so the overlay, added below at MATCH_PARENT,
            // covers the whole screen.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            this.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            // Without a target no listener is registered, and no hint views are built until
            // showNextView is called.
            if (targetView != null)
            {
                viewTreeObserver = targetView.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(this);
            }
            ViewGroup contentParent = (ViewGroup)act.getWindow().getDecorView();
            // 删除之前相同的视图
            contentParent.removeView(this);
            // 加入
            contentParent.addView(this);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 显示下一个界面
     */
    public void showNextView()
    {
        // Runs the layout step directly instead of waiting for a callback. With no listener
        // pending, onGlobalLayout goes on even if the target has not been measured yet.
        onGlobalLayout();
    }

    /**
     * 隐藏视图
     */
    private void hideView()
    {
        removeAllViews();
    }

    /**
     * 销毁某个界面
     */
    private void removeMaterialView()
    {
        try
        {
            // Detaching from the decor view hides the whole guide. The children and state stay in
            // place until restoreState is called.
            if (getParent() != null)
                ((ViewGroup)getParent()).removeView(this);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private ViewTreeObserver viewTreeObserver = null;

    /**
     * 对象view布局完成后的回调，可能被多次调用
     */
    @Override
    public void onGlobalLayout()
    {
        // The global layout callback can fire many times; after the first successful pass this
        // makes later calls do nothing.
        if (isMeasured)
            return;
        if (targetView != null && targetView.getHeight() > 0 && targetView.getWidth() > 0)
            isMeasured = true;
        // && binds before ||, so this returns when there is no target, or when the target is still
        // unmeasured while a listener is registered and a later layout pass can try again.
        if (targetView == null || !isMeasured && viewTreeObserver != null)
            return;
        if (center == null)
        {
            location = new int[2];
            targetView.getLocationInWindow(location);
            center = new int[2];
            center[0] = location[0] + targetView.getWidth() / 2;
            center[1] = location[1] + targetView.getHeight() / 2;
        }
        // If the target is still unmeasured here, getTargetViewRadius gives -1, and that value is
        // stored.
        if (radius == 0)
            radius = getTargetViewRadius();

        createGuideView();

        addBottomLayout();

        // Passing null still makes the overlay clickable, so taps on the dimmed area are consumed
        // and never reach the screen below.
        setOnClickListener(null);
        // The if covers the whole try/finally. It removes the listener from the target's current
        // observer on API 16 and later, then nulls the field to record that no listener is
        // pending.
        if (viewTreeObserver != null)
            try
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } catch (Exception e)
            {

            }
        finally
        {
            viewTreeObserver = null;
        }
    }

    /**
     * 获取对象view的size
     */
    private int[] getTargetViewSize()
    {
        // Both values stay -1 until the target has been measured.
        int[] size = new int[2];
        size[0] = -1;
        size[1] = -1;
        if (isMeasured)
        {
            size[0] = targetView.getWidth();
            size[1] = targetView.getHeight();
        }
        return size;
    }

    /**
     * 获取对象view的半径
     */
    private int getTargetViewRadius()
    {
        if (isMeasured)
        {
            int[] size = getTargetViewSize();
            // For a 60x80 target the diagonal is sqrt(3600+6400)=100, so the radius is 50.
            return (int)(Math.sqrt(size[0] * size[0] + size[1] * size[1]) / 2);
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The guide colour is set again on every draw when the hole is not wanted.
        if (!isDrawBackgroud)
        {
            setBackgroundColor(MainApplication.getInstance().getResources().getColor(R.color.color_guide_bg));
            return;
        }
        if (!isMeasured)
            return;
        if (targetView == null)
            return;
        drawBackground(canvas);
    }

    private void drawBackground(Canvas canvas)
    {
        /**
         * 背景画板(画布)和背景图
         */
        if (bitmap == null || canvas == null)
        {
            // The canvas tested above is this method's parameter, which hides the field. So the
            // offscreen bitmap is made, at the view's size at that moment, when none exists yet
            // (first draw or after restoreState), and then reused.
            if (bitmap != null)
                bitmap.recycle();
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(bitmap);
        }
        // 背景色
        this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        this.canvas.drawColor(0x70000000);
        mCirclePaint = new Paint();
        mCirclePaint.setColor(Color.WHITE);
        // 此处指明了图像所要采取的重叠模式
        mCirclePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mCirclePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        RectF rectF = new RectF();
        // The hole is 5dp wider than the target on each side but a fixed 24dp tall around its
        // center. If dip2px(5) is 10 and dip2px(12) is 24, a 100px-wide target centered at
        // (200,300) gets the rect 140,276 to 260,324.
        rectF.left = center[0] - targetView.getWidth() / 2 - DisplayUtil.dip2px(5);
        rectF.top = center[1] - DisplayUtil.dip2px(12);
        rectF.right = center[0] + targetView.getWidth() / 2 + DisplayUtil.dip2px(5);
        rectF.bottom = center[1] + DisplayUtil.dip2px(12);
        this.canvas.drawRoundRect(rectF, DisplayUtil.dip2px(3), DisplayUtil.dip2px(3), mCirclePaint); // 覆盖本来的颜色和效果
        // 直接将画布画出
        canvas.drawBitmap(this.bitmap, 0, 0, null);
    }

    private void createGuideView()
    {
        if (direction == null)
            return;
        switch (direction)
        {
            // LEFT, and any direction not listed, add no hint views; the bottom bar is still added
            // afterwards.
            case LEFT :break;
            case LEFT_TOP :
                creatLeftTopGuideView();
                break;
            case CENTER :
                creatCenterCustomGuideView();
                break;
            case CURRENT_POSITION :
                creatCurrentPositionGuideView();
                break;
        }
    }

    private void creatCurrentPositionGuideView()
    {
        /**
         * 中心控制范围的透明方块，与提示框
         */
        int screenWidth = getWidth();

        ImageView tagView = new ImageView(mContext);
        tagView.setId(R.id.guide_tagView);
        if (tagViewImagId != 0)
        {
            tagView.setImageResource(tagViewImagId);
        }
        LinearLayout tagLayout = new LinearLayout(mContext);
        tagLayout.setId(R.id.guide_tagView);

        // The box matches the target's size and is right-aligned, with right margin width - x - w.
        // For example, with width 1080, x 900 and w 120 the margin is 60, so the right edge lands
        // at 1020, the target's right edge.
        LayoutParams position = new LayoutParams(targetView.getWidth(), targetView.getHeight());
        position.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tagLayout.setLayoutParams(position);
        tagLayout.setGravity(Gravity.CENTER);

        position.setMargins(0, this.location[1], screenWidth - this.location[0] - targetView.getWidth(), 0);

        tagLayout.removeAllViews();
        tagLayout.addView(tagView);
        removeView(tagLayout);
        addView(tagLayout, position);

        ImageView arrowView = null;
        if (arrowImagId != 0)
        {
            arrowView = new ImageView(mContext);
            arrowView.setId(R.id.guide_arrowView);
            LayoutParams arowPamrams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            arowPamrams.addRule(RelativeLayout.LEFT_OF, R.id.guide_tagView);

            // The arrow sits left of the box with its top at the target's vertical center, and is
            // pushed further left by xArrowPadding.
            arowPamrams.setMargins(0, center[1], xArrowPadding, 0);
            arrowView.setImageResource(arrowImagId);
            removeView(arrowView);
            addView(arrowView, arowPamrams);
        }

        if (tipImagId != 0)
        {
            /**
             * 提示框，提示用户这这里增加什么数据
             */
            if (arrowView != null)
            {
                ImageView tipView = new ImageView(mContext);
                LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tipParams.addRule(RelativeLayout.BELOW, R.id.guide_arrowView);
                tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tipView.setScaleType(scaleType);
                tipView.setImageResource(tipImagId);
                removeView(tipView);
                addView(tipView, tipParams);
            }
        }
    }

    private void creatLeftTopGuideView()
    {
        /**
         * 中心控制范围的透明方块，与提示框
         */
        int screenWidth = getWidth();

        ImageView tagView = new ImageView(mContext);
        // Unlike CURRENT_POSITION, the image is set even when tagViewImagId is 0.
        tagView.setImageResource(tagViewImagId);
        LinearLayout tagLayout = new LinearLayout(mContext);
        tagLayout.setId(R.id.guide_tagView);

        LayoutParams position = new LayoutParams(targetView.getWidth(), targetView.getHeight());
        position.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tagLayout.setLayoutParams(position);
        tagLayout.setGravity(Gravity.CENTER);

        position.setMargins(0, this.location[1], screenWidth - this.location[0] - targetView.getWidth(), 0);

        tagLayout.removeAllViews();
        tagLayout.addView(tagView);
        removeView(tagLayout);
        addView(tagLayout, position);

        ImageView arrowView = null;
        if (arrowImagId != 0)
        {
            arrowView = new ImageView(mContext);
            arrowView.setId(R.id.guide_arrowView);
            LayoutParams arowPamrams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            arowPamrams.addRule(RelativeLayout.LEFT_OF, R.id.guide_tagView);
            arowPamrams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // Bottom-aligned with margin height - y, so the arrow's bottom edge meets the target's
            // top. For example, height 1920 and y 300 give 1620, with the edge at 300.
            arowPamrams.setMargins(0, 0, 0, getHeight() - this.location[1]);
            arrowView.setImageResource(arrowImagId);
            removeView(arrowView);
            addView(arrowView, arowPamrams);
        }

        if (tipImagId != 0)
        {
            /**
             * 提示框，提示用户这这里增加什么数据
             */
            if (arrowView != null)
            {
                ImageView tipView = new ImageView(mContext);
                LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The tip goes above the arrow, and like the other layout it needs the arrow to
                // exist.
                tipParams.addRule(RelativeLayout.ABOVE, R.id.guide_arrowView);
                tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tipView.setImageResource(tipImagId);
                removeView(tipView);
                addView(tipView, tipParams);
            }
        }
    }

    private void creatCenterCustomGuideView()
    {
        /**
         * 提示框，提示用户这这里增加什么数据
         */

        LinearLayout tipLayout = new LinearLayout(mContext);
        tipLayout.removeAllViews();
        LayoutParams position;

        // A height of 0 centers the tip in the overlay: full size for FIT_XY, otherwise wrapping
        // its height.
        if (centerBackgrouthight == 0)
        {
            if (scaleType == ScaleType.FIT_XY)
                position = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            else
                position = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            position.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        else
        {
            position = new LayoutParams(LayoutParams.MATCH_PARENT, centerBackgrouthight);
            tipLayout.setBackgroundResource(centerBackgrout);
            int padding = DisplayUtil.dip2px(5);
            // A fixed-height band just below the target with 5dp margins. With y 300, height 120
            // and a padding of 10px, the band's top margin is 430.
            position.setMargins(padding, location[1] + targetView.getHeight() + padding, padding, 0);
        }
        tipLayout.setGravity(Gravity.CENTER);
        if (tipImagId != 0)
        {
            ImageView tipView = new ImageView(mContext);
            // Only FIT_XY stretches the image to fill the layout; other scale types keep the
            // default child size.
            if (scaleType == ScaleType.FIT_XY)
                tipView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            tipView.setImageResource(tipImagId);
            tipView.setScaleType(scaleType);
            tipLayout.addView(tipView);
        }
        removeView(tipLayout);
        addView(tipLayout, position);
    }
}
