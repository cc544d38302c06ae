/*
 * Holds the e-mail address and current state of an invitation to share a cellar. newInstance is
 * the path that sets a state, starting at PENDING.
 */
package de.obvolio.android.model;

/**
 * An <code>Invitation</code> object represents an invitation, addressed to an
 * e-mail address, for sharing a cellar.
 */
public class Invitation {

    private String email;

    private InvitationState state;

    /**
     * The enum is private, so outside code cannot name these values even though getState and
     * setState are public.
     */
    private enum InvitationState {PENDING, ACCEPTED, REJECTED, EXPIRED }

    /**
     * A plain constructor leaves the state null; this factory sets PENDING.
     */
    public static Invitation newInstance(String email) {

        Invitation invitation = new Invitation();
        invitation.setEmail(email);
        invitation.setState(InvitationState.PENDING);
        return invitation;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public InvitationState getState() {
        return state;
    }

    public void setState(InvitationState state) {
        this.state = state;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Invitation{");
        sb.append("email='").append(email).append('\'');
        sb.append(", state=").append(state);
        sb.append('}');
        return sb.toString();
    }
}
