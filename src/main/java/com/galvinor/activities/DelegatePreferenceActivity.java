package com.galvinor.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.a.h;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Routes content, menu and action bar handling of a PreferenceActivity through a lazily created h
 * delegate.
 */
public abstract class DelegatePreferenceActivity extends PreferenceActivity{

	private h delegate;
	private h getDelegate() {
		// Created on first use, so any overridden method may be the first to call it.
		if(delegate == null){
			delegate = h.a(this, null);
		}
		return delegate;
	}
	public android.support.v7.a.a_2 getSupportActionBar() {
		return getDelegate().a();
	}

	public void addContentView(View view, ViewGroup.LayoutParams params){
		getDelegate().b(view, params);
	}
	public MenuInflater getMenuInflater(){
		return getDelegate().b();
	}
	public void invalidateOptionsMenu(){
		getDelegate().f();
	}
	public void onConfigurationChanged(Configuration conf){
		super.onConfigurationChanged(conf);
		getDelegate().a(conf);
	}

	protected void onCreate(Bundle savedInstance){
		// Both delegate calls must come before super.onCreate, so the delegate is ready before the
		// base class builds anything.
		getDelegate().i();
		getDelegate().a(savedInstance);
		super.onCreate(savedInstance);
	}
	protected void onDestroy(){
		// On teardown the base class runs first, then the delegate.
		super.onDestroy();
		getDelegate().g();
	}
	protected void onPostCreate(Bundle savedInstance){
		super.onPostCreate(savedInstance);
		getDelegate().b(savedInstance);
	}
	protected void onPostResume(){
		super.onPostResume();
		getDelegate().e();
	}
	protected void onStop(){
		super.onStop();
		getDelegate().d();
	}
	protected void onTitleChanged(CharSequence title, int color){
		super.onTitleChanged(title, color);
		getDelegate().a(title);
	}
	public void setContentView(int resId) {
		// All setContentView overloads bypass the PreferenceActivity versions, so content is only
		// placed through the delegate.
		getDelegate().b(resId);
	}
	public void setContentView(View view) {
		getDelegate().a(view);
	}
	public void setContentView(View view, ViewGroup.LayoutParams params){
		getDelegate().a(view,params);
	}

}
