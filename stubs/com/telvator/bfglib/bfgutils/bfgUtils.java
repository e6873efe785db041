/*
 * Stand-in for the publisher's bfglib SDK, which no registry serves: string resources by name.
 */
package com.telvator.bfglib.bfgutils;

import android.content.Context;

import com.telvator.bfglib.bfgManager;

public class bfgUtils
{
	public static String getStringFromRes(String name)
	{
		Context context = bfgManager.getActivity();
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}
