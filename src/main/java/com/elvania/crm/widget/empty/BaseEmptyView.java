/*
 * Wraps one content view in a RelativeLayout and switches between content, empty, error and
 * loading presentations, with subclasses deciding how each state is drawn. The first child passed
 * to either public addView form becomes the content view. If that child already had a parent, the
 * wrapper takes its place there, so it can be placed around an existing view from code. initWidget
 * records the content view and calls showContent, and state holds the current presentation for
 * subclasses.
 */
package com.elvania.crm.widget.empty;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public abstract class BaseEmptyView extends RelativeLayout implements EmptyView
{
    
    protected enum EmptyViewState
    {
        EMPTY, ERROR, LOADING, CONTENT;
    }
    
    /**
     * 点击监听
     */
    public interface EmptyViewListener
    {
        void onErrorViewClick(BaseEmptyView baseEmptyView);
    }
    
    /**
     * Starts as CONTENT; subclasses update it when switching and may read it, for example to
     * accept error clicks only in ERROR.
     */
    protected EmptyViewState state = EmptyViewState.CONTENT;
    
    protected View contentView;
    
    /**
     * Set once by initWidget; after that both public addView forms ignore any further child.
     */
    private boolean initialized;
    
    public BaseEmptyView(Context context)
    {
        super(context);
    }
    
    public BaseEmptyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public BaseEmptyView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    
    /** {@inheritDoc} */
    @Override
    public final void addView(View child)
    {
        // Delegates with the child's own layout params, which may be null; the two-argument form
        // handles both cases.
        if (child == null)
        {
            return;
        }
        addView(child, child.getLayoutParams());
    }
    
    /** {@inheritDoc} */
    @Override
    public final void addView(View child, ViewGroup.LayoutParams params)
    {
        if (child == null)
        {
            return;
        }
        // only the first addView sets up the content view
        if (initialized)
        {
            return;
        }
        
        // A child that sits in another parent is moved inside this wrapper, and the wrapper is
        // inserted at the child's old index with the same params. For example, a child at index 2
        // of a LinearLayout is removed, added here, and this view is added at index 2. The
        // index-taking addView calls resolve to the inherited overloads, not these final ones, so
        // there is no recursion.
        if (child.getParent() != null)
        {
            ViewGroup vp = (ViewGroup) child.getParent();
            int index = vp.indexOfChild(child);
            vp.removeView(child);
            if (params != null)
            {
                addView(child, -1, params);
                vp.addView(this, index, params);
            }
            else
            {
                addView(child, -1);
                vp.addView(this, index);
            }
            
        }
        else
        {
            if (params != null)
            {
                addView(child, -1, params);
            }
            else
            {
                addView(child, -1);
            }
        }
        
        initWidget(child);
    }
    
    /**
     * Sets the content view and shows it.
     * 
     * @param view
     *            the content view
     */
    protected void initWidget(View view)
    {
        // showContent runs after contentView is assigned because subclasses read it to decide
        // visibility.
        contentView = view;
        initialized = true;
        showContent();
    }
    
    /**
     * 使视图变化状态时有动画效果
     * 
     * @param fadeAnimation
     *            允许动画
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setFadeAnimation(boolean fadeAnimation)
    {
        // Below Honeycomb nothing happens. A LayoutTransition animates child visibility changes,
        // so state switches fade; an existing transition is kept rather than replaced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            if (fadeAnimation)
            {
                if (getLayoutTransition() == null)
                {
                    LayoutTransition layoutTransition = new LayoutTransition();
                    setLayoutTransition(layoutTransition);
                }
            }
            else
            {
                setLayoutTransition(null);
            }
        }
    }
    
    public final View getContentView()
    {
        return contentView;
    }
    
    protected void setEmptyViewState(EmptyViewState state)
    {
        this.state = state;
    }
    
    /** {@inheritDoc} */
    @Override
    public abstract void showEmpty(String tips);
    
    /** {@inheritDoc} */
    @Override
    public abstract void showError(String tips);
    
    /** {@inheritDoc} */
    @Override
    public abstract void showLoading(String tips);
    
    
}
