/*
 * A Guava Funnel that writes a thread row as "thread_id | server_time | thread_type |
 * unread_count" in UTF-8. ArchiveParseTask's Bloom filters use it, so two rows match only when
 * these four fields match, and columns such as last_message or timestamp are ignored.
 */
package com.pelvetra.gero.service;

import android.content.ContentValues;

import com.google.common.hash.Funnel;
import com.google.common.hash.PrimitiveSink;

import java.nio.charset.Charset;

final class ThreadRowFormatter implements Funnel
{
  
  final ArchiveParseTask parent;
  
  ThreadRowFormatter(ArchiveParseTask parent) {
    this.parent = parent;
  }
  
  @Override
  public final void funnel(Object object, PrimitiveSink sink)
  {
    ContentValues localContentValues = (ContentValues)object;
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append(localContentValues.getAsString("thread_id"));
    localStringBuilder.append(" | ");
    localStringBuilder.append(localContentValues.getAsString("server_time"));
    localStringBuilder.append(" | ");
    localStringBuilder.append(localContentValues.getAsString("thread_type"));
    localStringBuilder.append(" | ");
    // unread_count must be present. A missing value gives null, and intValue then throws
    // NullPointerException.
    localStringBuilder.append(Integer.toString(localContentValues.getAsInteger("unread_count").intValue()));
    sink.putString(localStringBuilder.toString(), Charset.forName("UTF-8"));
  }
    
}
