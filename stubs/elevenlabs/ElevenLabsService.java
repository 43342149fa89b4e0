package elevenlabs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the ElevenLabs voice service (https://api.elevenlabs.io), which cannot be had
 * here: an HTTP server on this machine answering the four calls ElevenLabsApi makes. The keys it
 * was started with are valid and any other key gets 401; the voices come from its own list; the
 * character quota counts the texts it synthesised; synthesis returns a short WAV clip made from
 * the text, one tone per character. start() points ElevenLabsApi at it through the system
 * property "elevenlabs.url".
 */
public final class ElevenLabsService {

	/**
	 * The limit is fixed here, whereas the real service takes it from the account's subscription
	 * plan.
	 */
	static final int CHARACTER_LIMIT = 10000;
	// name, voice_id, fine_tuning.language
	static final String[][] VOICES = {
			{"Sophie", "voice-sophie", "nl"}, {"anna", "voice-anna", "en"}, {"Bram", "voice-bram", "nl"}};

	private final HttpServer server;
	private final List<String> keys;
	private int characterCount = 0;
	private int synthesised = 0;

	private ElevenLabsService(String... validKeys) throws IOException {
		keys = Arrays.asList(validKeys);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** Starts the service on a free port of this machine, with the given keys as the valid ones. */
	public static ElevenLabsService start(String... validKeys) throws IOException {
		ElevenLabsService service = new ElevenLabsService(validKeys);
		System.setProperty("elevenlabs.url", "http://" + InetAddress.getLoopbackAddress().getHostName()
				+ ":" + service.server.getAddress().getPort());
		return service;
	}

	public void stop() {
		System.clearProperty("elevenlabs.url");
		server.stop(0);
	}

	/** How many texts it has synthesised. */
	public synchronized int synthesised() {
		return synthesised;
	}

	private synchronized void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		try {
			if (!keys.contains(exchange.getRequestHeaders().getFirst("xi-api-key"))) {
				send(exchange, 401, "application/json", error("invalid_api_key", "Invalid API key"));
			} else if (method.equals("GET") && path.equals("/v1/voices")) {
				JSONArray voices = new JSONArray();
				for (String[] voice : VOICES) {
					// Each voice carries only these three fields, far fewer than the real voices
					// list returns.
					voices.put(new JSONObject().put("name", voice[0]).put("voice_id", voice[1])
							.put("fine_tuning", new JSONObject().put("language", voice[2])));
				}
				send(exchange, 200, "application/json", new JSONObject().put("voices", voices).toString().getBytes(StandardCharsets.UTF_8));
			} else if (method.equals("GET") && path.equals("/v1/user/subscription")) {
				send(exchange, 200, "application/json", new JSONObject().put("character_count", characterCount)
						.put("character_limit", CHARACTER_LIMIT).toString().getBytes(StandardCharsets.UTF_8));
			} else if (method.equals("POST") && path.startsWith("/v1/text-to-speech/")) {
				String voiceId = path.substring("/v1/text-to-speech/".length());
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				// Only "text" is read. Other body fields the real service uses, such as model_id
				// and voice_settings, are ignored. A body without "text" throws JSONException and
				// is answered 400.
				String text = new JSONObject(body).getString("text");
				if (!Arrays.stream(VOICES).anyMatch(voice -> voice[1].equals(voiceId))) {
					send(exchange, 404, "application/json", error("voice_not_found", "A voice with this id was not found"));
				} else if (characterCount + text.length() > CHARACTER_LIMIT) {
					send(exchange, 401, "application/json", error("quota_exceeded", "The quota is used up"));
				} else {
					characterCount += text.length();
					synthesised++;
					// The real service returns MPEG audio by default and honours an output_format
					// choice; here the answer is always audio/wav tones.
					send(exchange, 200, "audio/wav", clip(text));
				}
			} else {
				send(exchange, 404, "application/json", error("not_found", "Not found"));
			}
		} catch (JSONException e) {
			send(exchange, 400, "application/json", error("invalid_request", e.getMessage()));
		}
	}

	private static byte[] error(String status, String message) {
		return ("{\"detail\":{\"status\":" + JSONObject.quote(status) + ",\"message\":" + JSONObject.quote(message) + "}}")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** 8 kHz 8-bit mono PCM: 40 ms of a tone per character, its pitch taken from the character. */
	static byte[] clip(String text) {
		int rate = 8000;
		int step = rate / 25;
		byte[] pcm = new byte[text.length() * step];
		for (int i = 0; i < pcm.length; i++) {
			double frequency = 200 + (text.charAt(i / step) % 40) * 20;
			pcm[i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * frequency * i / rate));
		}
		ByteBuffer wav = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length)
				.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length).put(pcm);
		return wav.array();
	}
}
