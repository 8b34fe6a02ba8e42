/*
 * Keeps one signed-in user object and an ordered list of friend objects in memory, and copies
 * their positions, visibility, login times and meet-up points to and from a users table over JDBC.
 * Requests go through SendDBMessage, which packs a request code, argument and object into a
 * Message and hands it, together with this object, to a new async task. The blocking methods below
 * each open their own connection, close it on exit, and report the outcome as a single
 * LnDBResponseEvent to the one registered listener. Friend loops run over a copy of the list, so
 * additions or clears made elsewhere during a sync don't break the loop.
 */
package com.dorvalia.expertseeker;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Message;

import com.dorvalia.expertseeker.LnDataBaseAccessActionListener.LnDBResponseEvent;
import com.google.android.gms.maps.model.LatLng;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Holds the signed-in user and the monitored friends, and syncs them with the MariaDB server
 * (schema: src/main/sql/expertseeker.sql, address and account in res/values/strings.xml). The
 * server calls run on LnDataBaseAccessAsynTask threads and report through the listener.
 */
public class LnDataBaseAccess
{
	/**
	 * Source of string resources, preferences and package information.
	 */
	private HomeActivity mActivity;
	/**
	 * Only one listener is kept; registering again replaces it, and while it is null events are
	 * dropped.
	 */
	private LnDataBaseAccessActionListener mListener;
	/**
	 * The same object for the whole run: markers and list rows compare it by identity.
	 */
	private LnFBUser mUser = new LnFBUser();
	/**
	 * List order is the index order used by getFriendByIndex.
	 */
	private ArrayList<LnFBUser> mFBFriendList = new ArrayList<LnFBUser>();
	private String mDBUrl;
	private String mDBUser;
	private String mDBPassword;

	/**
	 * Connection settings are read once here; until a sign-in calls setUserInfo, the user's id and
	 * name are both "DefaultUser".
	 */
	public LnDataBaseAccess(HomeActivity pActivity)
	{
		mActivity = pActivity;
		mDBUrl = pActivity.getString(R.string.db_url);
		mDBUser = pActivity.getString(R.string.db_user);
		mDBPassword = pActivity.getString(R.string.db_password);
		setUserInfo("DefaultUser", "DefaultUser");
	}

	public void registerDataBaseActionListener(LnDataBaseAccessActionListener listener)
	{
		mListener = listener;
	}

	private void notifyListener(LnDBResponseEvent event)
	{
		if (mListener != null)
		{
			// The second argument is always null.
			mListener.onDBStatusChanged(event, null);
		}
	}

	private Connection connect() throws SQLException
	{
		// A new connection per call; callers close it through try-with-resources.
		return DriverManager.getConnection(mDBUrl, mDBUser, mDBPassword);
	}

	/**
	 * Runs request "what" (0 sync, 1 version check, 2 login) on a new LnDataBaseAccessAsynTask.
	 */
	public void SendDBMessage(int what, int arg, Object obj)
	{
		Message msg = new Message();
		msg.arg1 = what;
		msg.arg2 = arg;
		msg.obj = obj;
		new LnDataBaseAccessAsynTask(this).execute(msg);
	}

	public LnFBUser getFBUser()
	{
		return mUser;
	}

	public String getUserFBId()
	{
		return mUser.getFBUserID();
	}

	/**
	 * Changes the existing user object in place instead of replacing it, which keeps the identity
	 * that markers and rows depend on.
	 */
	public void setUserInfo(String fbId, String name)
	{
		mUser.setFBUserID(fbId);
		mUser.setUserName(name);
	}

	public void setUserLocation(String latitude, String longitude)
	{
		mUser.setLatLng(latitude, longitude);
	}

	/**
	 * No duplicate check: the same id added twice gives two entries, and setFriendProfilePicture
	 * then updates only the first.
	 */
	public void addFBFriend(String fbId, String name)
	{
		LnFBUser frd = new LnFBUser();
		frd.setFBUserID(fbId);
		frd.setUserName(name);
		mFBFriendList.add(frd);
	}

	public void removeAllFBFriends()
	{
		mFBFriendList.clear();
	}

	public ArrayList<LnFBUser> getFBFriendList()
	{
		// Returns the live list, so changes made by a caller affect the next sync.
		return mFBFriendList;
	}

	public LnFBUser getFriendByIndex(int index)
	{
		// Throws IndexOutOfBoundsException for an index outside 0 to size minus one.
		return mFBFriendList.get(index);
	}

	public int getTotalFriendCount()
	{
		return mFBFriendList.size();
	}

	public boolean setUserProfilePicture(String fbId, Bitmap picture)
	{
		// A picture for any id other than the current user's is dropped and false is returned; a
		// null fbId throws.
		if (!fbId.equals(mUser.getFBUserID()))
		{
			return false;
		}
		mUser.setProfilePicture(picture);
		return true;
	}

	public boolean setFriendProfilePicture(String fbId, Bitmap picture)
	{
		// Only the first friend with a matching id gets the picture; false when none matches.
		for (LnFBUser frd : mFBFriendList)
		{
			if (fbId.equals(frd.getFBUserID()))
			{
				frd.setProfilePicture(picture);
				return true;
			}
		}
		return false;
	}

	public void CheckAppVersion()
	{
		try (Connection conn = connect();
			 PreparedStatement stmt = conn.prepareStatement("SELECT MAX(version_code) FROM app_version");
			 ResultSet rs = stmt.executeQuery())
		{
			// MAX over an empty table yields one row holding NULL, which getInt reads as 0, so an
			// empty table always gives LN_DB_OK.
			int serverVersion = rs.next() ? rs.getInt(1) : 0;
			int appVersion = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
			// For example, server 7 against installed 5 gives LN_DB_UPDATE_REQ, while equal
			// versions give LN_DB_OK.
			notifyListener(serverVersion > appVersion ? LnDBResponseEvent.LN_DB_UPDATE_REQ : LnDBResponseEvent.LN_DB_OK);
		}
		catch (SQLException | PackageManager.NameNotFoundException e)
		{
			// A missing package and a SQL failure are both reported as a connection error.
			notifyListener(LnDBResponseEvent.LN_DB_CONNECTION_ERROR);
		}
	}

	/**
	 * login 1 records the user's log-in (id, name, time) on the server, 0 the log-out time.
	 */
	public void Login(String fbId, int login)
	{
		try (Connection conn = connect())
		{
			PreparedStatement stmt;
			// Any value other than 1 records a log-out.
			if (login == 1)
			{
				// An upsert: the first log-in inserts the row, later ones refresh name and time.
				// The name comes from mUser, not a parameter, so setUserInfo must run first.
				stmt = conn.prepareStatement("INSERT INTO users (fb_id, name, login_time) VALUES (?, ?, NOW()) "
						+ "ON DUPLICATE KEY UPDATE name = VALUES(name), login_time = NOW()");
				stmt.setString(2, mUser.getUserName());
			}
			else
			{
				// A log-out for an id with no row changes nothing but is still reported as OK.
				stmt = conn.prepareStatement("UPDATE users SET logout_time = NOW() WHERE fb_id = ?");
			}
			stmt.setString(1, fbId);
			stmt.executeUpdate();
			notifyListener(LnDBResponseEvent.LN_DB_OK);
		}
		catch (SQLException e)
		{
			notifyListener(LnDBResponseEvent.LN_DB_CONNECTION_ERROR);
		}
	}

	/**
	 * Writes the user's position and visibility, then reads each monitored friend's position,
	 * visibility, login, logout and update times and idle seconds.
	 */
	public void UpdateUserLocationFromRemoteServer()
	{
		if (!mUser.isConnected())
		{
			// Nothing is sent to the server while the user is not connected.
			notifyListener(LnDBResponseEvent.LN_DB_USER_DISCONNECTED);
			return;
		}
		// The hide preference is turned into the "0" or "1" string form that setVisible takes.
		mUser.setVisible(mActivity.getPreferenceSetting().getHideUserEn() ? "0" : "1");

		try (Connection conn = connect())
		{
			PreparedStatement update = conn.prepareStatement(
					"UPDATE users SET latitude = ?, longitude = ?, visible = ?, update_time = NOW() WHERE fb_id = ?");
			update.setDouble(1, mUser.getLatitude());
			update.setDouble(2, mUser.getLongitude());
			update.setInt(3, mUser.getVisible() ? 1 : 0);
			update.setString(4, mUser.getFBUserID());
			// An id with no row updates zero rows without any error.
			update.executeUpdate();

			PreparedStatement query = conn.prepareStatement("SELECT latitude, longitude, visible, login_time, logout_time, "
					+ "update_time, COALESCE(TIMESTAMPDIFF(SECOND, update_time, NOW()), -1) FROM users WHERE fb_id = ?");
			for (LnFBUser frd : new ArrayList<LnFBUser>(mFBFriendList))
			{
				query.setString(1, frd.getFBUserID());
				try (ResultSet rs = query.executeQuery())
				{
					// A friend with no row keeps the values from earlier syncs.
					if (rs.next())
					{
						frd.setLatLng(rs.getString(1), rs.getString(2));
						frd.setVisible(rs.getString(3));
						frd.setLoginTime(rs.getString(4));
						frd.setLogoutTime(rs.getString(5));
						frd.setDateTime(rs.getString(6));
						frd.setIdleTime(rs.getString(7));
					}
				}
			}
			// A failure partway through reports an error, but friends already read keep their new
			// values.
			notifyListener(LnDBResponseEvent.LN_DB_OK);
		}
		catch (SQLException e)
		{
			notifyListener(LnDBResponseEvent.LN_DB_CONNECTION_ERROR);
		}
	}

	/**
	 * Sets each friend's straight-line distance from the user, in km, or in miles when metric
	 * units are off.
	 */
	public void UpdateRouteMap()
	{
		// The unit preference is read once per call.
		boolean metric = mActivity.getPreferenceSetting().getSIUnitEn();
		float[] results = new float[1];
		for (LnFBUser frd : new ArrayList<LnFBUser>(mFBFriendList))
		{
			// A friend whose position the server never sent has no distance yet.
			if (frd.getDateTime().getTime() == 0)
			{
				continue;
			}
			// distanceBetween writes metres into results[0]; the single array is reused for every
			// friend.
			Location.distanceBetween(mUser.getLatitude(), mUser.getLongitude(), frd.getLatitude(), frd.getLongitude(), results);
			double km = results[0] / 1000.0;
			// For example, 2500 m gives "2.5 km", or 2.5 / 1.609344 = 1.55, shown as "1.6 mi";
			// String.format uses the default locale, so the decimal mark can be a comma.
			frd.setDistance(metric ? String.format("%.1f km", km) : String.format("%.1f mi", km / 1.609344));
		}
	}

	/**
	 * Writes the user's meet-up point, or its absence, and reads each friend's.
	 */
	public void UpdateMeetupMarker()
	{
		if (!mUser.isConnected())
		{
			// Unlike the position sync, no event is reported when the user is not connected.
			return;
		}

		try (Connection conn = connect())
		{
			PreparedStatement update = conn.prepareStatement(
					"UPDATE users SET meetup_lat = ?, meetup_lng = ?, meetup_update_time = NOW() WHERE fb_id = ?");
			LatLng point = mUser.getMeetUpPoint();
			// With no point set, SQL NULLs are written, which clears the user's meet-up point on
			// the server.
			if (point != null)
			{
				update.setDouble(1, point.latitude);
				update.setDouble(2, point.longitude);
			}
			else
			{
				update.setNull(1, Types.DOUBLE);
				update.setNull(2, Types.DOUBLE);
			}
			update.setString(3, mUser.getFBUserID());
			update.executeUpdate();

			PreparedStatement query = conn.prepareStatement(
					"SELECT meetup_lat, meetup_lng, meetup_update_time FROM users WHERE fb_id = ? AND meetup_lat IS NOT NULL");
			for (LnFBUser frd : new ArrayList<LnFBUser>(mFBFriendList))
			{
				query.setString(1, frd.getFBUserID());
				try (ResultSet rs = query.executeQuery())
				{
					if (rs.next())
					{
						frd.setMeetUpPoint(rs.getString(1), rs.getString(2));
						frd.setMeetUpUpdateTime(rs.getString(3));
					}
					else
					{
						// This also clears a point read in an earlier sync.
						frd.removeMeetUpPoint();
					}
				}
			}
			notifyListener(LnDBResponseEvent.LN_DB_OK);
		}
		catch (SQLException e)
		{
			notifyListener(LnDBResponseEvent.LN_DB_CONNECTION_ERROR);
		}
	}
}
