package app.protocol;

/** A Signature attribute: the generic signature text of a class, field or method (two bytes, a pool index). */
public final class SignaturePacket extends NodeUpdater {
	public final String value;

	public SignaturePacket(String value) {
		super("Signature", 2);
		this.value = value;
	}
}
