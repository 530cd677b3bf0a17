/*
 * Collects unrelated helpers behind one class that implements eight callback interfaces, plus
 * shared instances in its companion. The static helpers check event names, parse event settings,
 * rebuild a SavedStateHandle from a Bundle, keep an anonymous device id and the current
 * authentication token in shared preferences, and check bytes for valid UTF-8. obtain and recycle
 * share a pool of Segment objects whose list head and byte count live in the companion and are
 * changed only while holding the companion lock. The interface methods detect text direction,
 * buffer a response body and register encoders, and keep no state between calls.
 */
package app.sdk.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import app.broadcast.BroadcastManager
import app.checks.Checks
import app.common.Component
import app.config.EncoderConfig
import app.converters.Converter
import app.core.Transformer
import app.encoding.Base64Encoder
import app.encoding.Base64Payload
import app.encoding.Base64PayloadValue
import app.encoding.EventEncoder
import app.encoding.EventPayload
import app.encoding.EventPayloadValue
import app.encoding.GzipEncoder
import app.encoding.GzipPayload
import app.encoding.GzipPayloadValue
import app.encoding.JsonEncoder
import app.encoding.JsonPayload
import app.encoding.JsonPayloadValue
import app.encoding.ProtobufEncoder
import app.encoding.ProtobufPayload
import app.encoding.ProtobufPayloadValue
import app.encoding.UserAgentEncoder
import app.encoding.UserAgentPayload
import app.encoding.UserAgentPayloadValue
import app.events.DeviceIdStore
import app.events.EventRegistry
import app.functions.Mapper
import app.http.RequestHandler
import app.http.ResponseBody
import app.http.SetupRecyclerViewCoroutine
import app.io.Buffer
import app.io.Segment
import app.json.JsonEncoderBuilder
import app.main.AuthenticationToken
import app.main.AuthenticationTokenCache
import app.main.AuthenticationTokenManager
import app.main.DialogCallback
import app.main.LoggingSettings
import app.main.ProfileCache
import app.main.WebDialog
import app.measurement.MeasurementCallback
import app.measurement.ValueSupplier
import app.settings.EventSetting
import app.text.TextDirectionAlgorithm
import app.transport.Configurator
import androidx.fragment.app.u1_2
import androidx.lifecycle.SavedStateHandle
import com.facebook.`AuthenticationTokenManager$CurrentAuthenticationTokenChangedBroadcastReceiver`
import com.google.android.gms.internal.measurement.e7_2
import com.google.android.gms.internal.measurement.l7
import com.google.android.gms.internal.measurement.n7_2
import com.google.android.gms.internal.play_billing.i2_2
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern

/**
 * The class declares no instance fields, so every instance behaves the same and the named
 * companion instances differ only in how callers use them.
 */
class SdkHelper() : RequestHandler, TextDirectionAlgorithm, Mapper, MeasurementCallback, ValueSupplier, Transformer, Converter, Configurator {

    /**
     * The Component argument is ignored, so this builds the same object as the no-argument
     * constructor.
     */
    constructor(component: Component) : this()

    companion object {

        @JvmField
        val instance = SdkHelper()

        @JvmField
        var instance2: SdkHelper? = null

        @JvmField
        val settingsParser = SdkHelper()

        @JvmField
        val bundleRestorer = SdkHelper()

        @JvmField
        val tokenStore = SdkHelper()

        @JvmField
        val identityProvider = SdkHelper()

        @JvmField
        val timestampProvider = SdkHelper()

        @JvmField
        val cacheStore = SdkHelper()

        @JvmField
        val encoderRegistrar = SdkHelper()

        @JvmField
        val bidiDirectionDetector = SdkHelper()

        // segmentPool is the head of a singly linked list chained through Segment.next, and
        // byteCount adds 8192 for each pooled segment, so the 65536 cap in recycle allows at most
        // eight segments.
        @JvmField
        var segmentPool: Segment? = null

        @JvmField
        var byteCount = 0L

        // Hashes the UTF-8 bytes of str with MD5 and hex-encodes the digest through
        // Checks.toHexString; instead of throwing, it returns "0" when MD5 is unavailable and "1"
        // when the charset is unsupported.
        @JvmStatic
        fun md5Hex(str: String): String {
            try {
                val digest: MessageDigest = MessageDigest.getInstance("MD5")
                val bytes: ByteArray = str.toByteArray(Charset.forName("UTF-8"))
                digest.update(bytes, 0, bytes.size)
                val byteData: ByteArray = digest.digest()
                return Checks.toHexString(byteData)
            } catch (e: NoSuchAlgorithmException) {
                return "0"
            } catch (e2: UnsupportedEncodingException) {
                return "1"
            }
        }

        @JvmStatic
        fun validateIdentifier(identifier: String?) {
            // Rejects null, empty and over-40-character identifiers before any lookup, so a
            // 41-character name throws DialogCallback even if it was registered earlier.
            if (identifier == null || identifier.isEmpty() || identifier.length > 40) {
                val errorDump = identifier ?: "<None Provided>"
                val errorFormat = "Identifier '%s' must be less than %d characters"
                throw DialogCallback(String.format(Locale.ROOT, errorFormat, errorDump, 40))
            }
            val containsId: Boolean
            // Names already in EventRegistry.eventNames skip the regex, so each distinct name is
            // pattern-checked once and then cached.
            synchronized(EventRegistry.eventNames) {
                containsId = EventRegistry.eventNames.contains(identifier)
            }
            if (!containsId) {
                // The first character must be a letter, digit or underscore, and the rest may also
                // contain spaces and hyphens: "add_to cart" passes, while " start" and "-x" throw.
                val eventNameRegex = Pattern.compile("^[0-9a-zA-Z_]+[0-9a-zA-Z _-]*$")
                if (!eventNameRegex.matcher(identifier).matches()) {
                    val errorDump = identifier
                    throw DialogCallback(
                        String.format(
                            "Skipping event named '%s' due to illegal name - must be under 40 chars and alphanumeric, _, - or space, and not start with a space or hyphen.",
                            errorDump
                        )
                    )
                }
                synchronized(EventRegistry.eventNames) {
                    EventRegistry.eventNames.add(identifier)
                }
            }
        }

        @JvmStatic
        fun parseEventSettings(jsonObject: JSONObject) {
            // Each top-level key names a setting whose value must be an object with a
            // comma-separated "k" and a "v"; non-object values and entries whose "k" is missing or
            // empty are skipped, because optString returns "" for them.
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val next = keys.next()
                val currentObj = jsonObject.optJSONObject(next) ?: continue

                val emailString = currentObj.optString("k")
                val majorString = currentObj.optString("v")
                if (emailString.isEmpty()) continue

                // For {"a":{"k":"x,y","v":"2"}} this builds EventSetting("a", ["x", "y"], "2") and
                // appends it to EventSetting.settings.
                val emailList = emailString.split(",")
                val setting = EventSetting(next, emailList, majorString)
                EventSetting.settings.add(setting)
            }
        }

        @JvmStatic
        fun restoreState(savedInstanceState: Bundle?, backup: Bundle?): SavedStateHandle {
            // With no saved state, the result is an empty handle or a copy of every entry in
            // backup; backup is only consulted when savedInstanceState is null.
            if (savedInstanceState == null) {
                return if (backup == null) {
                    SavedStateHandle()
                } else {
                    val state = HashMap<String, Any?>()
                    for (key in backup.keySet()) {
                        state[key] = backup.get(key)
                    }
                    SavedStateHandle(state)
                }
            }

            // Saved state must hold the parallel lists "keys" and "values" of equal length, and
            // the method throws IllegalStateException otherwise.
            val keys: ArrayList<*> = savedInstanceState.getParcelableArrayList<Parcelable>("keys")
                ?: throw IllegalStateException("Invalid bundle passed as restored state")
            val values: ArrayList<*> = savedInstanceState.getParcelableArrayList<Parcelable>("values")
                ?: throw IllegalStateException("Invalid bundle passed as restored state")

            if (keys.size != values.size) {
                throw IllegalStateException("Invalid bundle passed as restored state")
            }

            // A LinkedHashMap keeps the saved key order, and each key is cast to String, so a
            // non-String key throws ClassCastException.
            val state = LinkedHashMap<String, Any?>()
            val size: Int = keys.size
            for (i in 0 until size) {
                state[keys[i] as String] = values[i]
            }
            return SavedStateHandle(state)
        }

        @JvmStatic
        fun getAnonymousAppDeviceGUID(context: Context): String {
            // Double-checked locking: the id is read without the lock on the fast path and created
            // at most once under DeviceIdStore.lock.
            if (DeviceIdStore.anonymousDeviceId == null) {
                synchronized(DeviceIdStore.lock) {
                    if (DeviceIdStore.anonymousDeviceId == null) {

                        val sharedPrefs = context.getSharedPreferences(
                            "com.facebook.sdk.appEventPreferences", 0
                        )

                        DeviceIdStore.anonymousDeviceId = sharedPrefs.getString("anonymousAppDeviceGUID", null)

                        if (DeviceIdStore.anonymousDeviceId == null) {
                            val randomUUID = UUID.randomUUID()

                            // A new id is "XZ" followed by a random UUID, and apply writes it
                            // asynchronously, so the in-memory value is available before the
                            // preference is saved.
                            DeviceIdStore.anonymousDeviceId = "XZ" + randomUUID.toString()

                            context.getSharedPreferences(
                                "com.facebook.sdk.appEventPreferences",
                                0
                            ).edit()
                                .putString(
                                    "anonymousAppDeviceGUID",
                                    DeviceIdStore.anonymousDeviceId
                                )
                                .apply()
                        }
                    }
                }
            }
            return checkNotNull(DeviceIdStore.anonymousDeviceId)
        }

        @JvmStatic
        fun setCurrentAuthenticationToken(
            currentAuthenticationToken: AuthenticationToken?
        ) {
            // The manager is created lazily under AuthenticationTokenManager.lock with a broadcast
            // manager for the application context and a new cache, and is then reused.
            val manager = AuthenticationTokenManager.instance ?: synchronized(AuthenticationTokenManager.lock) {
                AuthenticationTokenManager.instance ?: AuthenticationTokenManager(
                    BroadcastManager.getInstance(LoggingSettings.applicationContext()),
                    AuthenticationTokenCache()
                ).also { AuthenticationTokenManager.instance = it }
            }
            // The old token is captured before the swap so that both values can go into the
            // broadcast below.
            val oldAuthenticationToken = manager.currentToken
            manager.currentToken = currentAuthenticationToken
            val cache = manager.cache
            if (currentAuthenticationToken != null) {
                // A non-null token is cached as its JSON string, and if serialization throws, the
                // in-memory token is still replaced.
                try {
                    val json = currentAuthenticationToken.toJson()
                    cache.sharedPreferences.edit()
                        .putString("com.facebook.AuthenticationManager.CachedAuthenticationToken", json.toString())
                        .apply()
                } catch (e: JSONException) {
                    // A token that can't be serialized is not cached.
                }
            } else {
                // Clearing the token removes the cached entry and then calls u1_2.j with the
                // application context.
                cache.sharedPreferences.edit()
                    .remove("com.facebook.AuthenticationManager.CachedAuthenticationToken")
                    .apply()
                u1_2.j(LoggingSettings.applicationContext())
            }
            // The broadcast is sent only when u1_2.c returns false for the old and new tokens, and
            // the explicit intent targets the change receiver class with both tokens as extras.
            if (!u1_2.c(oldAuthenticationToken, currentAuthenticationToken)) {
                val intent = Intent(
                    LoggingSettings.applicationContext(),
                    `AuthenticationTokenManager$CurrentAuthenticationTokenChangedBroadcastReceiver`::class.java
                )
                intent.action = "com.facebook.sdk.ACTION_CURRENT_AUTHENTICATION_TOKEN_CHANGED"
                intent.putExtra("com.facebook.sdk.EXTRA_OLD_AUTHENTICATION_TOKEN", oldAuthenticationToken)
                intent.putExtra("com.facebook.sdk.EXTRA_NEW_AUTHENTICATION_TOKEN", currentAuthenticationToken)
                manager.broadcastManager.sendBroadcast(intent)
            }
        }

        @JvmStatic
        fun isValidUtf8(start: Int, buffer: ByteArray, limit: Int): Boolean {
            var i = start
            // ASCII bytes are non-negative, so a leading run of them is skipped in a tight loop.
            while (i < limit && buffer[i] >= 0) {
                i++
            }
            while (i < limit) {
                val byte0 = buffer[i++].toInt()
                if (byte0 >= 0) {
                    continue
                }

                // Two-byte lead: values below -62 are overlong forms, and the next byte must be a
                // continuation byte.
                if (byte0 < -0x20) {
                    if (i >= limit || byte0 < -62 || buffer[i++] > -65) {
                        return false
                    }
                } else if (byte0 < -0x10) {
                    // Three-byte lead with fewer than two bytes left: the tail is handed to
                    // e7_2.a, and it counts as valid only when that call returns 0.
                    if (i >= limit - 1) {
                        return 0 == e7_2.a(i, buffer, limit)
                    }
                    val byte1 = buffer[i++]
                    if (byte1 > -65) {
                        return false
                    }
                    // These two checks reject overlong three-byte forms after a lead of -0x20 and
                    // surrogate code points after a lead of -0x13.
                    if (byte0 == -0x20 && byte1 < -96) {
                        return false
                    }
                    if (byte0 == -0x13 && byte1 >= -96) {
                        return false
                    }
                    if (buffer[i++] > -65) {
                        return false
                    }
                } else {
                    if (i >= limit - 2) {
                        return 0 == e7_2.a(i, buffer, limit)
                    }
                    val byte2 = buffer[i++]
                    if (byte2 > -65) {
                        return false
                    }
                    // For four-byte leads, this folds the lead and second byte into one test that
                    // rejects out-of-range lead bytes, overlong forms and code points above the
                    // Unicode maximum.
                    if (((byte2 + 112) + (byte0 shl 28)) shr 30 != 0) {
                        return false
                    }
                    if (buffer[i++] > -65) {
                        return false
                    }
                    if (buffer[i++] > -65) {
                        return false
                    }
                }
            }
            return true
        }
    }

    /**
     * Scans indices 0 until i and stops at the first character with a strong direction: Character
     * directionality 0, 14 or 15 (left-to-right, embedding or override) gives 1, and 1, 2, 16 or
     * 17 (right-to-left) gives 0. Characters such as digits and spaces leave the result at 2 and
     * the scan continues. For "12 abc" with i = 6, the digits and space keep 2 and 'a' returns 1.
     * If i is 0 or no strong character appears, the result is 2.
     */
    override fun checkDirection(charSequence: CharSequence, i: Int): Int {
        var result = 2
        val end = i + 0
        var i2 = 0
        while (i2 < end && result == 2) {
            val directionality = Character.getDirectionality(charSequence[i2]).toInt()
            result = when (directionality) {
                0 -> 1
                1, 2 -> 0
                14, 15 -> 1
                16, 17 -> 0
                else -> 2
            }
            i2++
        }
        return result
    }

    /**
     * Returns null for every input.
     */
    override fun resolve(str: String, password: String): String? {
        return null
    }

    override fun apply(t: Any?): Any {
        // Throws ClassCastException unless t is an i2_2.
        return (t as i2_2).b()
    }

    override fun convert(responseBody: Any?): Any {
        // Reads the whole source into memory before building the result, so the returned body no
        // longer depends on the original stream.
        responseBody as ResponseBody
        try {
            val buffer = Buffer()
            responseBody.source().readAll(buffer)

            val contentType = responseBody.contentType()
            val contentLength = responseBody.contentLength()

            return SetupRecyclerViewCoroutine(
                contentType,
                contentLength,
                buffer
            )
        } finally {
            // The body is closed even when the read throws, and the exception still propagates.
            responseBody.close()
        }
    }

    override fun get(): Any {
        l7.d.zza()
        return n7_2.p.b() as Long
    }

    /**
     * Creates the shared ProfileCache lazily, but the lock is this instance's monitor, so callers
     * synchronize with each other only when they use the same SdkHelper.
     */
    fun getInstance2(): ProfileCache {
        return synchronized(this) {
            if (ProfileCache.instance == null) {
                ProfileCache.instance = ProfileCache(BroadcastManager.getInstance(LoggingSettings.applicationContext()), WebDialog())
            }

            ProfileCache.instance
        }

    }

    fun obtain(): Segment {
        // Pops the head of the pool and unlinks it, so the returned segment has next == null; with
        // three pooled segments, byteCount goes from 24576 to 16384.
        synchronized(Companion) {
            val result = segmentPool
            if (result != null) {
                segmentPool = result.next
                result.next = null
                byteCount -= 8192L
                return result
            }
        }
        // A new Segment is allocated outside the lock when the pool is empty.
        return Segment() // Pool is empty.
    }

    fun recycle(segment: Segment) {
        // Only detached segments may be pooled; a segment that is still linked or has an owner
        // throws IllegalArgumentException.
        require(segment.next == null && segment.owner == null)
        if (segment.shared) return // This segment cannot be recycled.
        synchronized(Companion) {
            val newByteCount = byteCount + 8192L
            // At byteCount 65536 the new total would be 73728, so the segment is dropped and left
            // for garbage collection.
            if (newByteCount > 65536L) return // Pool is full.
            byteCount = newByteCount
            segment.next = segmentPool
            // pos and limit are reset to 0 so that a segment reused through obtain starts empty.
            segment.limit = 0
            segment.pos = segment.limit
            segmentPool = segment
        }
    }

    /**
     * Registers six encoders, each for a payload class and its value class, so twelve
     * registrations in total; the cast means any EncoderConfig that is not a JsonEncoderBuilder
     * throws ClassCastException before anything is registered.
     */
    fun registerEncoders(encoderConfig: EncoderConfig) {
        val gzipEncoder = GzipEncoder.INSTANCE

        (encoderConfig as JsonEncoderBuilder).registerEncoder(GzipPayload::class.java, gzipEncoder)
        encoderConfig.registerEncoder(GzipPayloadValue::class.java, gzipEncoder)

        val protobufEncoder = ProtobufEncoder.INSTANCE

        encoderConfig.registerEncoder(ProtobufPayload::class.java, protobufEncoder)
        encoderConfig.registerEncoder(ProtobufPayloadValue::class.java, protobufEncoder)

        val jsonEncoder = JsonEncoder.INSTANCE

        encoderConfig.registerEncoder(JsonPayload::class.java, jsonEncoder)
        encoderConfig.registerEncoder(JsonPayloadValue::class.java, jsonEncoder)

        val base64Encoder = Base64Encoder.INSTANCE

        encoderConfig.registerEncoder(Base64Payload::class.java, base64Encoder)
        encoderConfig.registerEncoder(Base64PayloadValue::class.java, base64Encoder)

        val userAgentEncoder = UserAgentEncoder.INSTANCE

        encoderConfig.registerEncoder(UserAgentPayload::class.java, userAgentEncoder)
        encoderConfig.registerEncoder(UserAgentPayloadValue::class.java, userAgentEncoder)

        val eventEncoder = EventEncoder.INSTANCE

        encoderConfig.registerEncoder(EventPayload::class.java, eventEncoder)
        encoderConfig.registerEncoder(EventPayloadValue::class.java, eventEncoder)
    }
}
