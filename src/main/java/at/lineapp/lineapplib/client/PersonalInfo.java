/*
 * Value holder for a device's identity: name, role, uuid, avatar, booking id, type, platform and a
 * service version. The avatar can be given as bytes or as Base64 text, and getToken derives a hex
 * token from the uuid.
 */
package at.lineapp.lineapplib.client;

import at.lineapp.lineapplib.utils.text.Base64;

import java.util.UUID;

public class PersonalInfo {

	private byte[] avatar;

	private String name;

	private String role;

	private String bookingId;

	private UUID uuid;

	private short serviceVersion;

	private String type;

	private String platform;

	public PersonalInfo(String name, String role, UUID uuid, String avatarBase64, int serviceVersion, String bookingId,
			String type, String platform) {
		// Delegates with an empty avatar first, so if decoding fails the avatar stays an empty
		// array.
		this(name, role, uuid, new byte[0], serviceVersion, bookingId, type, platform);

		try {
			this.avatar = Base64.decode(avatarBase64);
		} catch (Exception e) {

		}

	}

	public PersonalInfo(String name, String role, UUID uuid, String type, String platform) {
		// Fills in an empty avatar, version 0 and an empty booking id.
		this(name, role, uuid, new byte[0], 0, "", type, platform);
	}

	public PersonalInfo(String name, String role, UUID uuid, byte[] avatar, int serviceVersion, String bookingId,
			String type, String platform) {
		this.name = name;
		this.role = role;
		this.avatar = avatar;
		// Narrowed to short; values outside -32768..32767 wrap, e.g. 70000 becomes 4464.
		this.serviceVersion = (short) serviceVersion;
		this.bookingId = bookingId;
		this.uuid = uuid;
		this.type = type;
		this.platform = platform;
	}

	public byte[] getAvatar() {
		return avatar;
	}

	/**
	 * Returns an empty string when encoding throws.
	 */
	public String getAvatarBase64() {
		String avatarBase64 = "";
		try {
			avatarBase64 = Base64.encode(this.avatar);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return avatarBase64;
	}

	public String getBookingId() {
		return bookingId;
	}

	public String getName() {
		return name;
	}

	public String getPlatform() {
		return platform;
	}

	public String getRole() {
		return role;
	}

	public short getServiceVersion() {
		return serviceVersion;
	}

	/**
	 * Return the identification token: a name based UUID derived from the
	 * uuid, without dashes
	 */
	public String getToken() {

		// uuid must be non-null; UUID.nameUUIDFromBytes hashes the uuid's text with MD5, so the
		// same uuid always yields the same 32 hex characters once dashes are removed.
		UUID deviceTypeUUID = UUID.nameUUIDFromBytes(this.uuid.toString().getBytes());

		String encryptedToken = deviceTypeUUID.toString();
		encryptedToken = encryptedToken.replace("-", "");
		return encryptedToken;

	}

	public String getType() {
		return type;
	}

	public UUID getUuid() {
		return uuid;
	}
}
