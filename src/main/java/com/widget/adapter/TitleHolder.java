/*
 * A plain holder for one title TextView reference, with no behavior.
 */
package com.widget.adapter;

import android.widget.TextView;

final class TitleHolder
{

	public TextView title;
}
