package net.ixletro.android.tasker;

/**
 * A profile as a dynamic receiver holds it: the profile and the number of its contexts not yet met
 * (its event counts as one until it comes).
 */
public class ProfileStore
{
	private final Profile profile;
	private final int inactive;

	public ProfileStore(Profile profile, int inactive)
	{
		this.profile = profile;
		this.inactive = inactive;
	}

	public int getId()
	{
		return profile.getId();
	}

	public boolean isEnabled()
	{
		return profile.isEnabled();
	}

	public int getInactive()
	{
		return inactive;
	}
}
