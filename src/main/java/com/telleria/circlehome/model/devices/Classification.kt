/*
 * Holds a device classification (type, brand, model, rank) that can go through Java serialization,
 * plus a fixed table from upper-case type keys to Android string resource ids. getFingResId looks
 * a key up in that table and returns null for any key the table lacks. Every constructor parameter
 * has a default, so the class can also be built with no arguments. The table is an ordinary
 * instance property, so each Classification builds and carries its own copy of it.
 */
package com.telleria.circlehome.model.devices

import com.tornevan.circle.R
import java.io.Serializable

/**
 * Equality, hashCode and copy come only from the four constructor properties; fingTypeMap is
 * declared in the body, so it takes no part in them.
 */
data class Classification (val type: String = "", val brand: String = "", val model: String = "", val rank: Int = 0) : Serializable {

    /**
     * The key is matched exactly and case-sensitively, and it is not taken from this instance's
     * type, so callers pass it in themselves, for example getFingResId(type). "ROUTER" gives
     * R.string.fing_router, while "router" gives null.
     */
    fun getFingResId(key: String): Int? {
        return fingTypeMap[key]
    }

    /**
     * Keys are type names written as upper-case words joined by underscores. The values are
     * resource ids, so the text shown to the user comes from the app's string resources and can be
     * localised there.
     */
    val fingTypeMap: Map<String, Int> = mapOf<String, Int>(
        "ALARM" to R.string.fing_alarm,
        "APPLIANCE" to R.string.fing_appliance,
        "ARDUINO" to R.string.fing_arduino,
        "BABY_MONITOR" to R.string.fing_baby_monitor,
        "BARCODE" to R.string.fing_barcode,
        "BATTERY" to R.string.fing_battery,
        "BELL" to R.string.fing_bell,
        "CAR" to R.string.fing_car,
        "CIRCUIT_CARD" to R.string.fing_circuit_card,
        "CLEANER" to R.string.fing_cleaner,
        "CLOCK" to R.string.fing_clock,
        "CLOUD" to R.string.fing_cloud,
        "COMMUNICATION" to R.string.fing_communication,
        "COMPUTER" to R.string.fing_computer,
        "CONTROL_PANEL" to R.string.fing_control_panel,
        "DATABASE" to R.string.fing_database,
        "DESKTOP" to R.string.fing_desktop,
        "DISC_PLAYER" to R.string.fing_disc_player,
        "DOMAIN_SERVER" to R.string.fing_domain_server,
        "DOMOTZ_BOX" to R.string.fing_domotz_box,
        "ELECTRIC" to R.string.fing_electric,
        "EREADER" to R.string.fing_ereader,
        "FILE_SERVER" to R.string.fing_file_server,
        "FINGBOX" to R.string.fing_fingbox,
        "FIREWALL" to R.string.fing_firewall,
        "FRIDGE" to R.string.fing_fridge,
        "GAME_CONSOLE" to R.string.fing_game_console,
        "GARAGE" to R.string.fing_garage,
        "GATEWAY" to R.string.fing_gateway,
        "GENERIC" to R.string.fing_generic,
        "HEALTH_MONITOR" to R.string.fing_health_monitor,
        "HEATING" to R.string.fing_heating,
        "HUMIDITY" to R.string.fing_humidity,
        "IPOD" to R.string.fing_ipod,
        "KEY_LOCK" to R.string.fing_key_lock,
        "LAPTOP" to R.string.fing_laptop,
        "LIGHT" to R.string.fing_light,
        "LOUDSPEAKER" to R.string.fing_loudspeaker,
        "MAIL_SERVER" to R.string.fing_mail_server,
        "MEDIA_PLAYER" to R.string.fing_media_player,
        "MICROPHONE" to R.string.fing_microphone,
        "MOBILE" to R.string.fing_mobile,
        "MODEM" to R.string.fing_modem,
        "MOTION_DETECTOR" to R.string.fing_motion_detector,
        "MUSIC" to R.string.fing_music,
        "NAS_STORAGE" to R.string.fing_nas_storage,
        "NETWORK_APPLIANCE" to R.string.fing_network_appliance,
        "PET_MONITOR" to R.string.fing_pet_monitor,
        "PHONE" to R.string.fing_phone,
        "PHOTOS" to R.string.fing_photos,
        "PHOTO_CAMERA" to R.string.fing_photo_camera,
        "POE_PLUG" to R.string.fing_poe_plug,
        "POS" to R.string.fing_pos,
        "POWER_SYSTEM" to R.string.fing_power_system,
        "PRINTER" to R.string.fing_printer,
        "PROCESSOR" to R.string.fing_processor,
        "PROJECTOR" to R.string.fing_projector,
        "PROXY_SERVER" to R.string.fing_proxy_server,
        "RADIO" to R.string.fing_radio,
        "RASPBERRY" to R.string.fing_raspberry,
        "REMOTE_CONTROL" to R.string.fing_remote_control,
        "RFID" to R.string.fing_rfid,
        "ROBOT" to R.string.fing_robot,
        "ROUTER" to R.string.fing_router,
        "SATELLITE" to R.string.fing_satellite,
        "SCALE" to R.string.fing_scale,
        "SCANNER" to R.string.fing_scanner,
        "SENSOR" to R.string.fing_sensor,
        "SERVER" to R.string.fing_server,
        "SLEEP" to R.string.fing_sleep,
        "SMALL_CELL" to R.string.fing_small_cell,
        "SMART_CONTROLLER" to R.string.fing_smart_controller,
        "SMART_HOME" to R.string.fing_smart_home,
        "SMART_METER" to R.string.fing_smart_meter,
        "SMART_PLUG" to R.string.fing_smart_plug,
        "SMOKE" to R.string.fing_smoke,
        "SOLAR_PANEL" to R.string.fing_solar_panel,
        "SOUND_SYSTEM" to R.string.fing_sound_system,
        "SPRINKLER" to R.string.fing_sprinkler,
        "STB" to R.string.fing_stb,
        "STREAMING_DONGLE" to R.string.fing_streaming_dongle,
        "SURVEILLANCE_CAMERA" to R.string.fing_surveillance_camera,
        "SWITCH" to R.string.fing_switch,
        "TABLET" to R.string.fing_tablet,
        "TELEVISION" to R.string.fing_television,
        "TERMINAL" to R.string.fing_terminal,
        "THERMOSTAT" to R.string.fing_thermostat,
        "TOY" to R.string.fing_toy,
        "USB" to R.string.fing_usb,
        "VIRTUAL_MACHINE" to R.string.fing_virtual_machine,
        "VOICE_CONTROL" to R.string.fing_voice_control,
        "VPN" to R.string.fing_vpn,
        "WASHER" to R.string.fing_washer,
        "WATCH" to R.string.fing_watch,
        "WEARABLE" to R.string.fing_wearable,
        "WEATHER_STATION" to R.string.fing_weather_station,
        "WEB_SERVER" to R.string.fing_web_server,
        "WIFI" to R.string.fing_wifi,
        "WIFI_EXTENDER" to R.string.fing_wifi_extender
    )

    companion object {
        // Derived from the hash of the fully qualified class name, so the value stays the same
        // across builds as long as the class keeps its package and name. A rename or move changes
        // it, and streams written before that no longer match.
        private val serialVersionUID = Classification::class.java.canonicalName.hashCode().toLong()

    }

}
