/*
 * Preference keys for packet receipt notifications and the packet count, with 10 packets as the
 * default count.
 */
package com.quasafen.earwornsnoring.ota;

public interface DfuSettingsConstants {
    String SETTINGS_PACKET_RECEIPT_NOTIFICATION_ENABLED = "settings_packet_receipt_notification_enabled";
    String SETTINGS_NUMBER_OF_PACKETS = "settings_number_of_packets";
    int SETTINGS_NUMBER_OF_PACKETS_DEFAULT = 10;
}
