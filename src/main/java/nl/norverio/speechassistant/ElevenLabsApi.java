/*
 * Talks to the ElevenLabs HTTP service with HttpURLConnection and keeps two kinds of local state:
 * the API key in an EncryptedSharedPreferences store, and synthesized audio as .mp3 files under
 * the app's files folder. Network work happens in the private methods, which the public Async
 * wrappers start on a new thread each; results come back only through the callbacks, on that
 * background thread. Text maps to a file name through cacheFileName, and both findCachedFile and
 * saveAudio pass that name through resolveInDirectory, so audio saved for a text is found again
 * for the same text.
 */
package nl.norverio.speechassistant;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract and holding only static members, so it is not instantiated directly.
 */
public abstract class ElevenLabsApi {

    // Callback interface for validation result
    public interface ValidationCallback {
        /**
         * Invoked on the background thread, not the main thread, so UI work must be posted back.
         */
        void onValidationResult(boolean isValid, String message);
    }

    // Callback interface for subscription result
    public interface SubscriptionCallback {
        /**
         * characterCount is the remaining count on success, and errorMessage is null only then.
         */
        void onSubscriptionResult(int characterCount, String errorMessage);
    }

    // Callback interface for voices list result
    public interface VoiceListCallback {
        /**
         * On success voices is a list, possibly empty, and errorMessage is null; on failure voices
         * is null.
         */
        void onVoicesResult(List<Voice> voices, String errorMessage);
    }

    // Callback interface for audio synthesis result
    public interface AudioCallback {
        /**
         * audioData is the complete response body held in memory; it is null exactly when
         * errorMessage is set.
         */
        void onAudioResult(byte[] audioData, String errorMessage);
    }

    /**
     * Fields filled by fetchVoices are "" rather than null when absent.
     */
    public static class Voice {
        public String name;
        public String voiceId;
        public String language;

        public Voice(String name, String voiceId, String language) {
            this.name = name;
            this.voiceId = voiceId;
            this.language = language;
        }
    }

    /**
     * apply() writes in the background, and a store that cannot be opened is only printed, so the
     * caller gets no result either way.
     */
    public static void clearApiKey(Context context) {
        try {
            SharedPreferences securePrefs = getSecurePrefs(context);
            securePrefs.edit().remove("elevenlabsapikey").apply();
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Texts of up to 50 characters map to "<text>.mp3" unchanged. Longer texts keep their first 50
     * characters plus 10 hex digits of the SHA-256 of the whole text, so texts sharing a prefix
     * still get distinct names. For example, a 60-character text gives 50 + 1 + 10 + 4 = 65
     * characters. Changing this scheme orphans every cached file. A null input throws.
     */
    public static String cacheFileName(String input) {

        final int TEXT_MAX_LENGTH = 50;

        if (input.length() <= TEXT_MAX_LENGTH) {
            return input + ".mp3";
        }

        String prefix = input.substring(0, TEXT_MAX_LENGTH);

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexHash = new StringBuilder();
            for (byte b : hashBytes) {
                // "%02x" gives two lowercase hex digits per byte; the 32 bytes of SHA-256 make 64
                // digits, of which the first 10 are kept.
                hexHash.append(String.format("%02x", b));
            }
            String hashHexPart = hexHash.substring(0, 10);

            return prefix + '-' + hashHexPart + ".mp3";
        } catch (NoSuchAlgorithmException e) {
            // Fallback in case SHA-256 is not available
            if (input.length() > 100) {
                input = input.substring(0, 100);
            }
            return input + ".mp3";
        }
    }

    private static File getDirectory(String dirName, Context context) {
        // getFilesDir is app-private internal storage, so the cache goes away with the app's data.
        final File appFilesDir = context.getFilesDir();
        File recordingsDir = new File(appFilesDir, dirName);

        // Null means the folder neither existed nor could be created; callers treat that as "no
        // cache".
        if (! (recordingsDir.exists() || recordingsDir.mkdirs())) {
            return null;
        }
        return recordingsDir;
    }

    /**
     * Returns "" both when no key is stored and when the encrypted store cannot be opened, so
     * callers cannot tell the two apart.
     */
    public static String getApiKey(Context context) {
        try {
            SharedPreferences securePrefs = getSecurePrefs(context);
            // The preference name must match the one in saveApiKey and clearApiKey.
            return securePrefs.getString("elevenlabsapikey", "");
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Null covers three cases: no folder, a name that escapes the folder, and no file yet. The
     * name must come from cacheFileName exactly as saveAudio builds it.
     */
    public static File findCachedFile(String text, Context context) {
        // Same folder name as saveAudio; changing one without the other makes every lookup miss.
        File dir = getDirectory("RecordingsElevenLabs", context);
        if (dir == null) {
            return null;
        }

        String fname = cacheFileName(text);
        File cachedFile = resolveInDirectory(dir, fname);

        // Existence is checked only here; saveAudio writes without checking.
        return (cachedFile != null && cachedFile.exists()) ? cachedFile : null;
    }

    /**
     * Returns the file only if its canonical path lies strictly inside dir, so names containing
     * separators or ".." that resolve elsewhere yield null. A name resolving to dir itself also
     * fails, because the base path ends with a separator. An I/O error while resolving also gives
     * null.
     */
    private static File resolveInDirectory(File dir, String fname) {
        try {
            File file = new File(dir, fname);
            // Example: with a base of .../RecordingsElevenLabs/, the name "../x.mp3" resolves to
            // .../x.mp3, which lacks that prefix, so null is returned.
            String basePath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Opens the store again on every call. AES256_SIV is deterministic, so an encrypted preference
     * name is stable and lookups by name keep working. Changing the file name or either scheme
     * makes a previously saved key unreadable.
     */
    private static SharedPreferences getSecurePrefs(Context context) throws IOException, GeneralSecurityException {
        return EncryptedSharedPreferences.create(
                context,
                "secure_prefs",
                new MasterKey.Builder(context)
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    /**
     * The service's address. The system property "elevenlabs.url" points every call at another
     * server, such as the stand-in on this machine that the tests start.
     */
    private static String serviceUrl() {
        // The paths appended below start with "/v1/", so an override ending in a slash makes
        // requests carry a double slash.
        return System.getProperty("elevenlabs.url", "https://api.elevenlabs.io");
    }

    /**
     * Returns fixed English text whatever the app language; a key not listed gives "Unknown
     * error.".
     */
    private static String getErrorMessage(String errorKey) {
        switch (errorKey) {
            case "elv_voiceid_notvalid":
                return "The ElevenLabs voice ID is not valid.";
            case "elv_missing_permissions":
                return "The API key is missing permissions, the key must have access to:\nText-to-speech, Voices, Models, and User.\n\nPlease check the API key settings in your ElevenLabs account.";
            case "elv_apikey_notvalid":
                return "The ElevenLabs API key is not valid.";
            default:
                return "Unknown error.";
        }
    }

    /**
     * Falls back to the invalid-key message. It switches to the permissions message only when the
     * error body contains "missing_permissions". A failed read keeps the fallback.
     */
    private static String readErrorMessage(HttpURLConnection connection) {
        String errorMessage = getErrorMessage("elv_apikey_notvalid");

        // Null when the server sent no error body, which keeps the fallback message.
        InputStream errorStream = connection.getErrorStream();
        if (errorStream != null) {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(errorStream))) {
                StringBuilder errorResponse = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are joined without separators, which is enough for the substring test
                    // that follows.
                    errorResponse.append(line);
                }

                String errorResponseStr = errorResponse.toString();

                if (errorResponseStr.contains("missing_permissions")) {
                    errorMessage = getErrorMessage("elv_missing_permissions");
                }

            } catch (IOException ignore) {
            }
        }

        return errorMessage;
    }

    // Static method to initiate async validation
    public static void validateApiKeyAsync(Context context, String apiKey, ValidationCallback callback) {
        // Starts a new, unpooled thread per call, so concurrent calls may deliver their callbacks
        // in any order.
        new Thread(() -> validateApiKey(apiKey, callback)).start();
    }

    /**
     * Same one-thread-per-call pattern as validateApiKeyAsync.
     */
    public static void fetchSubscriptionAsync(String apiKey, SubscriptionCallback callback) {
        new Thread(() -> fetchSubscription(apiKey, callback)).start();
    }

    public static void fetchVoicesAsync(String apiKey, VoiceListCallback callback) {
        new Thread(() -> fetchVoices(apiKey, callback)).start();
    }

    /**
     * The arguments are reordered to fit synthesizeSpeech, which takes the callback second; keep
     * both in step when parameters change.
     */
    public static void synthesizeSpeechAsync(String apiKey, String voiceId, String modelId, String text, float stability, float similarityBoost, AudioCallback callback) {
        new Thread(() ->
                synthesizeSpeech(apiKey, callback, voiceId, modelId, stability, similarityBoost, text)).start();
    }

    private static void validateApiKey(String apiKey, ValidationCallback callback) {
        try {
            // The voices list serves as a probe. Only 200 counts as valid, and only 401 has its
            // body inspected.
            URL url = new URL(serviceUrl() + "/v1/voices");
            // openConnection does not contact the server yet; the request goes out when
            // getResponseCode is called.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");

            // Header values cannot contain line breaks, so pasted keys with a trailing newline are
            // stripped here. The other requests send the key unmodified.
            apiKey = apiKey.replaceAll("[\\r\\n]", "");
            connection.setRequestProperty("xi-api-key", apiKey);

            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                callback.onValidationResult(true, "API key is valid.");
            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                callback.onValidationResult(false, readErrorMessage(connection));
            } else {
                // Codes such as 403 or 500 are reported by number, without reading the body.
                callback.onValidationResult(false, "Unexpected status code: " + responseCode);
            }
        } catch (IOException e) {
            // A malformed elevenlabs.url override throws MalformedURLException, which is an
            // IOException, so it also ends here.
            callback.onValidationResult(false, "Error: " + e.getMessage());
        }
    }

    /**
     * On success this reports characters remaining (limit minus count), not the used count. For
     * example, a limit of 10000 and a count of 2500 report 7500. On failure it reports 0 with a
     * message, and 0 is also a legitimate remaining value, so callers must check errorMessage.
     */
    private static void fetchSubscription(String apiKey, SubscriptionCallback callback) {
        try {
            // Define the API endpoint
            URL url = new URL(serviceUrl() + "/v1/user/subscription");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // Set up the HTTP connection
            connection.setRequestMethod("GET");
            connection.setRequestProperty("xi-api-key", apiKey);

            // Send the request
            int responseCode = connection.getResponseCode();
            // Only a 401 has its body read, through readErrorMessage, to tell a bad key from
            // missing permissions.
            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) { // Unauthorized
                callback.onSubscriptionResult(0, readErrorMessage(connection));
            } else if (responseCode >= 400) { // Other HTTP errors
                callback.onSubscriptionResult(0, "An error occurred. Status code: " + responseCode);
            } else {
                // Read the successful response
                InputStream response = connection.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(response));
                StringBuilder responseStr = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    responseStr.append(inputLine);
                }
                in.close();

                // Parse JSON response
                JSONObject jsonResponse = new JSONObject(responseStr.toString());
                if (jsonResponse.has("character_count") && jsonResponse.has("character_limit")) {
                    // getInt throws JSONException for a value that is not a number, which the
                    // catch below reports.
                    int characterCount = jsonResponse.getInt("character_count");
                    int characterLimit = jsonResponse.getInt("character_limit");

                    // Compute remaining characters
                    int remainingCharacters = characterLimit - characterCount;

                    // Successfully retrieved the remaining characters
                    callback.onSubscriptionResult(remainingCharacters, null);
                } else {
                    callback.onSubscriptionResult(0, "Invalid response format");
                }
            }
        } catch (IOException | JSONException e) {
            callback.onSubscriptionResult(0, "Network or parsing error: " + e.getMessage());
        }
    }

    private static void fetchVoices(String apiKey, VoiceListCallback callback) {
        try {
            URL url = new URL(serviceUrl() + "/v1/voices");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");

            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("xi-api-key", apiKey);
            connection.setRequestProperty("Content-Type", "application/json");

            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) { // Unauthorized
                callback.onVoicesResult(null, readErrorMessage(connection));
            } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                callback.onVoicesResult(null, getErrorMessage("elv_voiceid_notvalid"));
            } else if (responseCode >= 400) { // Other HTTP errors
                callback.onVoicesResult(null, "An error occurred. Status code: " + responseCode);
            } else {
                // Read the successful response
                InputStream response = connection.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(response));
                StringBuilder responseStr = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    responseStr.append(inputLine);
                }
                in.close();

                // Parse JSON response
                List<Voice> voices = new ArrayList<>();
                JSONObject jsonResponse = new JSONObject(responseStr.toString());
                // A body without a "voices" array throws here and is reported as a parsing error,
                // with voices null.
                JSONArray jsonVoices = jsonResponse.getJSONArray("voices");

                for (int i = 0; i < jsonVoices.length(); i++) {
                    // One element that is not an object aborts the whole list; no partial list is
                    // returned.
                    JSONObject jsonVoice = jsonVoices.getJSONObject(i);

                    // Missing fields become "", so Voice fields from this method are never null.
                    String voiceName = jsonVoice.optString("name", "");
                    String voiceId = jsonVoice.optString("voice_id", "");

                    String voiceLang = "";
                    // A voice without fine_tuning keeps an empty language.
                    if (jsonVoice.has("fine_tuning")) {
                        // fine_tuning must then be an object; any other value makes getJSONObject
                        // throw, which fails the whole fetch.
                        JSONObject jsonFineTuning = jsonVoice.getJSONObject("fine_tuning");
                        voiceLang = jsonFineTuning.optString("language", "");
                    }

                    Voice voice = new Voice(voiceName, voiceId, voiceLang);
                    voices.add(voice);
                }

                // The list keeps the response order and may be empty.
                callback.onVoicesResult(voices, null);
            }
        } catch (IOException | JSONException e) {
            callback.onVoicesResult(null, "Network or parsing error: " + e.getMessage());
        }
    }

    /**
     * Runs on the calling thread and blocks until the server answers, so it must not be called
     * from the main thread.
     */
    private static void synthesizeSpeech(String apiKey,
                                         AudioCallback callback,
                                         String voiceId,
                                         String model_id,
                                         float stability,
                                         float similarity_boost,
                                         String text) {

        try {
            // Guards against the "" that getApiKey returns when no key is available.
            // Whitespace-only keys are rejected too.
            if ((apiKey == null) || apiKey.trim().isEmpty()) {
                callback.onAudioResult(null, "The ElevenLabs API key is empty.");
                return;
            }

            // voiceId is placed into the path as given, without URL encoding, so it must be a
            // plain ID.
            String urlString = serviceUrl() + "/v1/text-to-speech/" + voiceId + "?enable_logging=false";
            URL url = new URL(urlString);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            // The body is requested as MPEG audio, which matches the ".mp3" cache names.
            connection.setRequestProperty("Accept", "audio/mpeg");
            connection.setRequestProperty("xi-api-key", apiKey);
            // Required before getOutputStream, which otherwise refuses to send a request body.
            connection.setDoOutput(true);

            // Null or empty model IDs fall back to the multilingual default. An empty string is
            // never sent.
            if ((model_id == null) || model_id.isEmpty()) {
                model_id = "eleven_multilingual_v2";
            }

            JSONObject voice_settings = new JSONObject();

            // Non-finite values such as NaN make JSONObject.put throw, which surfaces below as a
            // "Network error".
            voice_settings.put("stability", stability);
            voice_settings.put("similarity_boost", similarity_boost);
            // Style and speaker boost are fixed; only stability and similarity are configurable.
            voice_settings.put("style", 0.0);
            voice_settings.put("use_speaker_boost", true);

            JSONObject requestBody = new JSONObject();
            // org.json removes a key whose value is null, so a null text sends no "text" field at
            // all.
            requestBody.put("text", text);
            requestBody.put("model_id", model_id);
            requestBody.put("voice_settings", voice_settings);

            // The stream is closed before getResponseCode, so the whole UTF-8 body has been sent
            // when the response is read.
            try (OutputStream os = connection.getOutputStream()) {
                byte[] input = requestBody.toString().getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }

            // Each error branch returns before the success stream is touched, so the callback
            // fires exactly once per request.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) { // Unauthorized
                callback.onAudioResult(null, readErrorMessage(connection));
                return;
            } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) { // Voice ID not found
                callback.onAudioResult(null, getErrorMessage("elv_voiceid_notvalid"));
                return;
            } else if (responseCode >= 400) { // Other HTTP errors
                callback.onAudioResult(null, "An error occurred. Status code: " + responseCode);
                return;
            }

            // Read the audio response
            try (InputStream inputStream = connection.getInputStream();
                 ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                // Reads in 4096-byte chunks until the end of the stream; the whole audio sits in
                // memory before the callback runs.
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                }

                // Successfully retrieved the audio content
                callback.onAudioResult(byteArrayOutputStream.toByteArray(), null);
            }
        } catch (IOException | JSONException e) {
            callback.onAudioResult(null, "Network error: " + e.getMessage());
        }
    }

    public static boolean saveApiKey(Context context, String api_key) {
        try {
            SharedPreferences securePrefs = getSecurePrefs(context);

            // commit() writes synchronously on this thread, while clearApiKey uses the
            // asynchronous apply().
            securePrefs.edit()
                    .putString("elevenlabsapikey", api_key)
                    .commit();
            // False is returned only when the encrypted store cannot be opened.
            return true;

        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An existing file for the same text is overwritten. Null means no folder, a rejected name, or
     * a write error. A write error may leave a partial file behind.
     */
    public static File saveAudio(byte[] audioData, String text, Context context) {
        // A missing folder or a rejected name returns null before any bytes are written.
        File dir = getDirectory("RecordingsElevenLabs", context);
        if (dir == null) {
            return null;
        }

        String fname = cacheFileName(text);
        File newFile = resolveInDirectory(dir, fname);
        if (newFile == null) {
            return null;
        }

        // FileOutputStream truncates an existing file first, so the new audio replaces the old
        // rather than being appended to it.
        try (FileOutputStream fos = new FileOutputStream(newFile)) {
            fos.write(audioData);
            // Returned only after the whole array has been written.
            return newFile;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


}
