/*
 * Switches between caller-supplied empty, error and loading views and the content view, showing
 * one of them. Each setter removes the previous view of its kind and adds the new one as a plain
 * child. The no-argument show methods check that the needed view has been set, throwing
 * IllegalStateException otherwise, and then set visibility on all four views.
 */
package com.elvania.crm.widget.empty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MultiEmptyView extends BaseEmptyView
{
    
    public MultiEmptyView(Context context)
    {
        super(context);
    }
    
    public MultiEmptyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public MultiEmptyView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * State views supplied by the setters; any may be null, in which case only its own show method
     * fails.
     */
    protected View emptyView;
    
    protected View errorView;
    
    protected View loadingView;
    
    /**
     * @return the emptyView
     */
    public View getEmptyView()
    {
        return emptyView;
    }
    
    /**
     * @param emptyView
     *            the emptyView to set
     */
    public void setEmptyView(View emptyView)
    {
        // The (View, int) form is not overridden, so the state view is a plain child and never
        // becomes the content view, which the final addView(View) of BaseEmptyView would make it.
        if (this.emptyView != null)
        {
            // Removing the old view first keeps a single child per state when a setter is called
            // again; passing null only removes the old one.
            this.removeView(this.emptyView);
        }
        
        this.emptyView = emptyView;
        if (emptyView != null)
        {
            addView(emptyView, -1);
        }
    }
    
    /**
     * @return the errorView
     */
    public View getErrorView()
    {
        return errorView;
    }
    
    /**
     * @param errorView
     *            the errorView to set
     */
    public void setErrorView(View errorView)
    {
        if (this.errorView != null)
        {
            this.removeView(this.errorView);
        }
        
        this.errorView = errorView;
        if (errorView != null)
        {
            addView(errorView, -1);
        }
    }
    
    /**
     * @return the loadingView
     */
    public View getLoadingView()
    {
        return loadingView;
    }
    
    /**
     * @param loadingView
     *            the loadingView to set
     */
    public void setLoadingView(View loadingView)
    {
        if (this.loadingView != null)
        {
            this.removeView(this.loadingView);
        }
        
        this.loadingView = loadingView;
        if (loadingView != null)
        {
            addView(loadingView, -1);
        }
    }
    
    @Override
    public void setEmptyViewListener(EmptyViewListener emptyViewListener)
    {
    }
    
    @Override
    public void showEmpty(String tips)
    {
    }
    
    @Override
    public void showError(String tips)
    {
    }
    
    @Override
    public void showLoading(String tips)
    {
    }
    
    @Override
    public void showEmpty()
    {
        if (getEmptyView() == null)
        {
            // The throw comes before any visibility change, so a missing view leaves the current
            // presentation as it was.
            throw new IllegalStateException("emptyView must not be null");
        }
        
        updateViewsVisibility(EmptyViewState.EMPTY);
    }
    
    @Override
    public void showError()
    {
        if (getErrorView() == null)
        {
            throw new IllegalStateException("errorView must not be null");
        }
        
        updateViewsVisibility(EmptyViewState.ERROR);
    }
    
    @Override
    public void showLoading()
    {
        if (getLoadingView() == null)
        {
            throw new IllegalStateException("loadingView must not be null");
        }
        
        updateViewsVisibility(EmptyViewState.LOADING);
    }
    
    @Override
    public void showContent()
    {
        // contentView is set by BaseEmptyView once a child arrives through its public addView
        // forms; calling this before that throws.
        if (getContentView() == null)
        {
            throw new IllegalStateException("contentView must not be null");
        }
        
        updateViewsVisibility(EmptyViewState.CONTENT);
    }
    
    /**
     * Each existing view is set VISIBLE if it matches state and GONE otherwise, so with LOADING
     * only the loading view shows. Visibility alone records the presentation here; the inherited
     * state field is not written.
     */
    private void updateViewsVisibility(EmptyViewState state)
    {
        if (getEmptyView() != null)
        {
            getEmptyView().setVisibility(state == EmptyViewState.EMPTY ? View.VISIBLE : View.GONE);
        }
        if (getErrorView() != null)
        {
            getErrorView().setVisibility(state == EmptyViewState.ERROR ? View.VISIBLE : View.GONE);
        }
        if (getLoadingView() != null)
        {
            getLoadingView().setVisibility(state == EmptyViewState.LOADING ? View.VISIBLE : View.GONE);
        }
        if (getContentView() != null)
        {
            getContentView().setVisibility(state == EmptyViewState.CONTENT ? View.VISIBLE : View.GONE);
        }
    }
    
}
