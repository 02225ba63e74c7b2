package app.net;

import exception.AppException;

import app.compare.NameComparators;
import app.member.Member;
import app.router.Child;
import app.router.Marker;
import app.signature.TypeInfo;
import app.signature.TypeSignature;
import app.tree.Operator;
import app.tree.Priorities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * A sorted set of {@link Member}s sharing one priority within a {@link ConnectionPool},
 * together with the routes that use it.
 */
public class ConnectionGroup {
  /**
   * Slices used by decodeChars: 0 to 48 for the addMember error, 48 to 51 for an empty group, 51
   * to 54 as join separator, 54 to 73 as the placeholder name, and 73 to 77 before the priority.
   */
  private static short[] encoded = {5210, 5217, 5240, 5240, 5172, 5216, 5229, 5220, 5233, 5172, 5237, 5232, 5232, 5233,
    5232, 5172, 5216, 5243, 5172, 5242, 5243, 5216, 5172, 5233, 5241, 5220, 5216, 5229, 5172, 5233, 5228, 5239,
    5233, 5220, 5216, 5245, 5243, 5242, 5172, 5244, 5237, 5242, 5232, 5240, 5233, 5222, 5166, 5172, 4472, 4469,
    4469, 5651, 5711, 5651, 7175, 7180, 7195, 7180, 7235, 7169, 7180, 7171, 7178, 7235, 7225, 7173, 7199, 7170,
    7194, 7180, 7183, 7169, 7176, 21756, 21745, 21730, 21756};
  /**
   * The members of this group, without duplicates.
   */
  public final Set<Member> members = new TreeSet<>();

  /**
   * The routes that use this group.
   */
  public final List<Marker> routes = new ArrayList<>();

  /**
   * The priority of this group.
   */
  public final int priority;

  /**
   * The primary Marker of this group.
   */
  public Marker primary;

  /**
   * The state attached to this group.
   */
  public Child state;

  /**
   * The type information of this group.
   */
  public TypeInfo info;

  /**
   * The ConnectionPool this group belongs to.
   */
  public ConnectionPool pool;

  /**
   * Whether this group has been connected.
   */
  public boolean connected;

  /**
   * Describe the members of this group in a readable string.
   *
   * @return The joined representation of the members.
   */
  public String describe() {
    if (members.isEmpty())
      return decodeChars(48, 51, 4377);
    // Joined in BY_NAME order, which is passed to appendJoined apart from the set's own ordering.
    final Set<Member> seen1 = members;
    final NameComparators orderer1 = NameComparators.BY_NAME;
    final StringBuilder sb1 = new StringBuilder();
    Operator.appendJoined(sb1, seen1, decodeChars(51, 54, 5683), orderer1);
    return sb1.toString();
  }

  /**
   * Returns the {@link TypeSignature} this group represents: the signature of its
   * only member, or a fallback signature for placeholders and groups with several members.
   *
   * @return The type associated with this group.
   */
  public TypeSignature getType() {
    // Checked first, so a single member carrying the placeholder name still yields FALLBACK.
    if (isPlaceholder())
      return TypeSignature.FALLBACK;
    else if (members.size() == 1)
      return members.iterator().next().signature;
    else
      return TypeSignature.FALLBACK;
  }

  /**
   * Returns true if this group has no members or contains a member
   * whose name equals a fixed marker name.
   *
   * @return True if this group is a placeholder.
   */
  public boolean isPlaceholder() {
    // An empty group counts as a placeholder. A null first member in the constructor leaves the
    // group in this state.
    if (members.isEmpty())
      return true;
    // The placeholder name is decoded again for every member compared.
    for (final Member member : members)
      if (member.name.equals(decodeChars(54, 73, 7277)))
        return true;
    return false;
  }

  /**
   * Constructs a ConnectionGroup with the given Priority and member.
   *
   * @param priority The priority of this group.
   * @param member   The first member, or {@code null} for a placeholder.
   */
  public ConnectionGroup(final int priority, final Member member) {
    // Never throws, because members is still empty when addMember sees a null member.
    this.priority = priority;
    addMember(member);
  }

  /**
   * Decode short-obfuscated ASCII back into a string.
   */
  private static String decodeChars(final int start, final int end, final int mask) {
    final char[] chars = new char[end - start];
    for (int i = 0; i < end - start; i++)
      chars[i] = (char)(encoded[start + i] ^ mask);
    return new String(chars);
  }

  /**
   * Adds the given member to this group. A {@code null} member is
   * only accepted while the group is still empty.
   *
   * @param member The member to add to this group.
   */
  public void addMember(final Member member) {
    // The set drops duplicates. A null member is ignored while the group is empty and throws once
    // it has members, with this group's text in the message.
    if (member != null)
      members.add(member);
    else if (!members.isEmpty())
      throw new AppException(decodeChars(0, 48, 5140) + this);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) return true;
    // Needs an exact class match, so a subclass instance never equals a ConnectionGroup.
    if (obj == null || ConnectionGroup.class != obj.getClass()) return false;
    final ConnectionGroup that = (ConnectionGroup)obj;
    if (priority != that.priority) return false;
    if (!members.equals(that.members)) return false;
    // pool takes part in equals but not in hashCode. Equal groups still hash alike.
    return Objects.equals(pool, that.pool);
  }

  @Override
  public int hashCode() {
    // members can change through addMember, which changes the hash of a group already stored in a
    // hashed collection.
    return Objects.hash(members, priority);
  }

  @Override
  public String toString() {
    // Prints the member description, a fixed separator, then the priority formatted by Priorities.
    return describe() + decodeChars(73, 77, 21724) +
      Priorities.format(priority);
  }
}
