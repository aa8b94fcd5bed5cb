package com.pelvetra.gero.service;

final class ReportLocationRetryTask implements Runnable {
    final ReportLocationResponseHandler handler;

    ReportLocationRetryTask(ReportLocationResponseHandler reportLocationResponseHandler) {
        this.handler = reportLocationResponseHandler;
    }

    @Override
    public final void run() {
        handler.service.startLocationReporting();
    }
}
