package com.taldarel.lyfieview.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.taldarel.lyfieview.data.firebasemodels.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Manager for interacting with the stored user data
 */
public class UserManager {

	private final FirebaseAuth firebaseAuth;
	private final FirebaseDatabase firebaseDatabase;

	@Nullable private String currentUserId = null;

	public UserManager(
			@NonNull FirebaseAuth firebaseAuth,
			@NonNull FirebaseDatabase firebaseDatabase
	) {
		this.firebaseAuth = firebaseAuth;
		this.firebaseDatabase = firebaseDatabase;

		// currentUserId stays null until the first auth callback runs. getCurrentUser() fails
		// until then, even if a user is already signed in.
		setupAuthListener();
	}

	/**
	 * Fetch the current user
	 * @return Task wrapping the future result. Will be failing if there is no logged in user
	 */
	@NonNull
	public Task<User> getCurrentUser() {
		if (currentUserId == null) {
			return Task.forError(new IllegalStateException("User is not signed in"));
		}

		// Create completion source which will be used to provide the task
		// to asynchronously return the user object
		final TaskCompletionSource<User> taskCompletionSource = new TaskCompletionSource<>();

		final DatabaseReference userReference = userReferenceForUserId(currentUserId);
		// The value is read only once. Later database changes do not update the returned task.
		userReference.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				// Got data - we can parse the user out now
				final User user = dataSnapshot.getValue(User.class);
				// The result can be null if nothing is stored at the user's path.
				taskCompletionSource.setResult(user);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				taskCompletionSource.setError(databaseError.toException());
			}
		});

		return taskCompletionSource.getTask();
	}

	private void setupAuthListener() {
		firebaseAuth.addAuthStateListener(auth -> {
			final FirebaseUser firebaseUser = auth.getCurrentUser();
			// Sign-out resets the id to null, so later fetches fail rather than reading the
			// previous user.
			currentUserId = firebaseUser == null ? null : firebaseUser.getUid();
		});
	}

	@NonNull
	private DatabaseReference userReferenceForUserId(@NonNull String userId) {
		// User records live under /users/<uid>.
		return firebaseDatabase.getReference("/users/" + userId);
	}
}
