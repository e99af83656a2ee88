package com.google.android.gms.cast;

/**
 * Stand-in for the Cast SDK's CastRemoteDisplayLocalService, which only NotificationUpdateTask
 * calls: the service keeps the notification settings it is handed.
 */
public abstract class CastRemoteDisplayLocalService {
    private NotificationSettings notificationSettings;

    public static final class NotificationSettings {
    }

    static void access$5000(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.notificationSettings = settings;
    }
}
