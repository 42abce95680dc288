package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** 音乐 */
public final class Settings {
	/** 音乐正在播放 */
	public static boolean playing;
	/** 音乐开关 */
	public static boolean musicOn;
	/** 音效开关 */
	public static boolean sfxOn;
	private static byte[][] tracks;
	private static String type;
	private static Player[] players;
	private static int track = -1;
	private static int volume = 100;

	/**
	 * The file holds the track count (a byte), then each track as its length (an int) and its
	 * bytes. kind 1: the tracks are MIDI.
	 */
	public static final void load(String name, byte kind) {
		type = kind == 1 ? "audio/midi" : "audio/x-wav";
		try {
			DataInputStream in = new DataInputStream(Settings.class.getResourceAsStream(name));
			tracks = new byte[in.readByte()][];
			for (int i = 0; i < tracks.length; i++) {
				tracks[i] = new byte[in.readInt()];
				in.readFully(tracks[i]);
			}
			in.close();
			players = new Player[tracks.length];
		} catch (Exception ex) {
		}
	}

	/** 播放音乐: 0 菜单, 1 剧情; loop -1 为循环 */
	public static final void playMusic(int t, int loop) {
		if (!musicOn || tracks == null || playing && t == track) {
			return;
		}
		stop(track);
		track = t;
		// the phone may have no sound: the game goes on without music
		try {
			if (players[t] == null) {
				players[t] = Manager.createPlayer(new ByteArrayInputStream(tracks[t]), type);
				players[t].realize();
			}
			players[t].setLoopCount(loop);
			players[t].start();
			playing = true;
			setMusicVolume(volume);
		} catch (Exception ex) {
		}
	}

	public static final void stop(int t) {
		if (playing && t == track) {
			playing = false;
			try {
				players[t].stop();
			} catch (Exception ex) {
			}
		}
	}

	/** 最后播放的曲目, -1 为无 */
	public static final int current() {
		return track;
	}

	public static final int getMusicVolume() {
		return volume;
	}

	/** 播放中的音乐跟随设置: 音乐关闭时停止 */
	public static final void setMusicVolume(int v) {
		volume = v;
		if (!musicOn) {
			stop(track);
		} else if (playing) {
			VolumeControl control = (VolumeControl) players[track].getControl("VolumeControl");
			if (control != null) {
				control.setLevel(v);
			}
		}
	}
}
