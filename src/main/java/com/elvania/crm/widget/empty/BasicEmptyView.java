/*
 * Draws the empty, error and loading states from one inflated layout that holds a loading panel
 * and a tips panel, beside an optional content view. Each show method sets state and calls
 * updateViewsVisibility, which hides every panel and then reveals the one for the state, starting
 * or stopping the logo animation. The variants taking tips apply the default text first and
 * replace it only when tips is non-null. An error-click listener registered through
 * setEmptyViewListener fires only while the state is ERROR.
 */
package com.elvania.crm.widget.empty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.widget.pulltorefresh.library.internal.LoadingLogoView;

public class BasicEmptyView extends BaseEmptyView
{
    
    private LoadingLogoView mLogoView;
    
    public BasicEmptyView(Context context)
    {
        super(context);
        initWidget();
    }
    
    public BasicEmptyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initWidget();
    }
    
    public BasicEmptyView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initWidget();
    }
    
    View loadingView;
    
    View tipsView;
    
    TextView tvLoading;
    
    TextView tvTips;
    
    ImageView ivTips;
    
    private void initWidget()
    {
        // Runs from each constructor; when one child already exists it becomes the content view
        // through the inherited initWidget(View). That happens before tipsView and loadingView are
        // assigned, so the showContent call it makes relies on the null checks in
        // updateViewsVisibility.
        if (getChildCount() == 1)
        {
            initWidget(getChildAt(0));
        }
        
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.default_loading, this, false);
        tvLoading = (TextView) contentView.findViewById(R.id.loading_tv);
        tvTips = (TextView) contentView.findViewById(R.id.tips_tv);
        ivTips = (ImageView) contentView.findViewById(R.id.tips_iv);
        mLogoView = (LoadingLogoView) contentView.findViewById(R.id.logo_view);
        loadingView = contentView.findViewById(R.id.loading_view);
        tipsView = contentView.findViewById(R.id.tips_view);
        // addView(View, int) is not intercepted by BaseEmptyView, so the loading layout is added
        // as a plain child, never becomes the content view and does not set initialized.
        addView(contentView,-1);
    }
    
    @Override
    public void showLoading(String tips)
    {
        showLoading();
        // showLoading() first sets the default loading text; a non-null tips then overrides it.
        if (tvLoading != null && tips != null)
        {
            tvLoading.setText(tips);
        }
    }
    
    @Override
    public void setEmptyViewListener(final EmptyViewListener listener)
    {
        // A null listener leaves any earlier click handler in place. The logo animation is started
        // here as well as by the show methods.
        if (listener != null)
        {
            tipsView.setOnClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // 只有点击错误情况才起作用
                    if (state == EmptyViewState.ERROR)
                    {
                        listener.onErrorViewClick(BasicEmptyView.this);
                    }
                }
            });
            
            mLogoView.start();
        }
    }
    
    @Override
    public void showError(String tips)
    {
        // showError() sets the default failure text and image; a non-null tips then overrides the
        // text.
        showError();
        if (tvTips != null && tips != null)
        {
            tvTips.setText(tips);
        }
    }
    
    @Override
    public void showEmpty(String tips)
    {
        showEmpty();
        if (tvTips != null && tips != null)
        {
            tvTips.setText(tips);
        }
    }
    
    @Override
    public void showEmpty()
    {
        state = EmptyViewState.EMPTY;
        tvTips.setText(R.string.common_no_data_tips);
        ivTips.setImageResource(R.mipmap.logo_gray_blue_zdy);
        updateViewsVisibility();
    }
    
    @Override
    public void showError()
    {
        state = EmptyViewState.ERROR;
        tvTips.setText(R.string.common_load_fail_tips);
        ivTips.setImageResource(R.mipmap.logo_gray_blue_zdy);
        updateViewsVisibility();
        
        // Called after updateViewsVisibility, which starts the logo for ERROR, so the error panel
        // ends with a stopped logo.
        mLogoView.stop();
    }
    
    @Override
    public void showLoading()
    {
        state = EmptyViewState.LOADING;
        tvLoading.setText(R.string.pulltorefresh_header_hint_loading);
        updateViewsVisibility();
    }
    
    @Override
    public void showContent()
    {
        state = EmptyViewState.CONTENT;
        updateViewsVisibility();
    }
    
    private void updateViewsVisibility()
    {
        // Everything is hidden first so the result depends only on state, not on what was showing
        // before; for example, going from LOADING to EMPTY hides the loading panel and shows the
        // tips panel.
        if (contentView != null)
        {
            contentView.setVisibility(View.GONE);
        }
        if (tipsView != null)
        {
            tipsView.setVisibility(View.GONE);
            mLogoView.stop();
        }
        if (loadingView != null)
        {
            loadingView.setVisibility(View.GONE);
        }
        switch (state)
        {
            case CONTENT:
                if (contentView != null)
                {
                    contentView.setVisibility(View.VISIBLE);
                    
                    mLogoView.stop();
                }
                break;
            case LOADING:
                if (loadingView != null)
                {
                    loadingView.setVisibility(View.VISIBLE);
                    
                    mLogoView.start();
                }
                break;
            case EMPTY:
            case ERROR:
                if (tipsView != null)
                {
                    tipsView.setVisibility(View.VISIBLE);
                    
                    mLogoView.start();
                }
                break;
        }
        
    }
    
}
