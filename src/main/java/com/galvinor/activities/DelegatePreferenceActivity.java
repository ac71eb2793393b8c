/*
 * Gives a framework PreferenceActivity the support-library action bar and menu handling by
 * forwarding content calls and lifecycle callbacks to a single AppCompatDelegate. Every forwarded
 * call goes through one getter, so all of them act on the same delegate instance. The lifecycle
 * hooks call the framework method and the delegate in a fixed order that the delegate relies on.
 */
package com.galvinor.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Routes content, menu and action bar handling of a PreferenceActivity through a lazily created
 * AppCompatDelegate.
 */
public abstract class DelegatePreferenceActivity extends PreferenceActivity{

	private AppCompatDelegate delegate;
	/**
	 * Creates the delegate with no callback on the first call and returns that same object on
	 * every later call.
	 */
	private AppCompatDelegate getDelegate() {
		if(delegate == null){
			delegate = AppCompatDelegate.create(this, null);
		}
		return delegate;
	}
	public ActionBar getSupportActionBar() {
		return getDelegate().getSupportActionBar();
	}

	public void addContentView(View view, ViewGroup.LayoutParams params){
		getDelegate().addContentView(view, params);
	}
	public MenuInflater getMenuInflater(){
		return getDelegate().getMenuInflater();
	}
	public void invalidateOptionsMenu(){
		getDelegate().invalidateOptionsMenu();
	}
	public void onConfigurationChanged(Configuration conf){
		super.onConfigurationChanged(conf);
		getDelegate().onConfigurationChanged(conf);
	}

	protected void onCreate(Bundle savedInstance){
		// AppCompat needs its view factory installed and its own onCreate run before
		// super.onCreate, so both come first here.
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstance);
		super.onCreate(savedInstance);
	}
	protected void onDestroy(){
		super.onDestroy();
		getDelegate().onDestroy();
	}
	protected void onPostCreate(Bundle savedInstance){
		super.onPostCreate(savedInstance);
		getDelegate().onPostCreate(savedInstance);
	}
	protected void onPostResume(){
		super.onPostResume();
		getDelegate().onPostResume();
	}
	protected void onStop(){
		super.onStop();
		getDelegate().onStop();
	}
	protected void onTitleChanged(CharSequence title, int color){
		super.onTitleChanged(title, color);
		// Keeps the support action bar title in step with the activity title whenever the
		// framework reports a change.
		getDelegate().setTitle(title);
	}
	public void setContentView(int resId) {
		getDelegate().setContentView(resId);
	}
	public void setContentView(View view) {
		getDelegate().setContentView(view);
	}
	public void setContentView(View view, ViewGroup.LayoutParams params){
		getDelegate().setContentView(view,params);
	}

}
