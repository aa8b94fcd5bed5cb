package com.pelvetra.gero.service;

import android.content.ContentValues;

import java.nio.charset.Charset;

final class ContactCsvWriter implements com.google.common.hash.Funnel {

    final CTMService service;

    ContactCsvWriter(CTMService serv) {
        this.service = serv;
    }

    @Override
    public final void funnel(Object o, com.google.common.hash.PrimitiveSink to) {
        ContentValues value = (ContentValues) o;
        to.putString(value.getAsString("number") + " | " + value.getAsString("name"), Charset.forName("UTF-8"));
    }
}
