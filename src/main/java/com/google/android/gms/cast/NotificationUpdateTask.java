/*
 * Runnable that, when run, passes the remote-display service and notification settings it was
 * built with to a static method of CastRemoteDisplayLocalService.
 */
package com.google.android.gms.cast;

final class NotificationUpdateTask implements Runnable {
    private CastRemoteDisplayLocalService service;
    private CastRemoteDisplayLocalService.NotificationSettings settings;

    NotificationUpdateTask(CastRemoteDisplayLocalService castRemoteDisplayLocalService, CastRemoteDisplayLocalService.NotificationSettings notificationSettings) {
        this.service = castRemoteDisplayLocalService;
        this.settings = notificationSettings;
    }

    public final void run() {
        // Each run() hands over the same two references that were fixed in the constructor.
        CastRemoteDisplayLocalService.access$5000(this.service, this.settings);
    }
}
