package com.pelvetra.gero.service;

import android.content.ContentValues;

import java.nio.charset.Charset;

final class ContactCsvWriter implements com.google.b.b.i {

    final CTMService service;

    ContactCsvWriter(CTMService serv) {
        this.service = serv;
    }

    @Override
    public final void a(Object o, com.google.b.b.r to) {
        ContentValues value = (ContentValues) o;
        to.a(value.getAsString("number") + " | " + value.getAsString("name"), Charset.forName("UTF-8"));
    }
}
