/*
 * Binds a client line to a recycled grid cell, keeps its look in step with the client's state, and
 * turns touches on the cell into state changes. setGridViewHolder attaches the cell through a
 * static holder-to-line map, so a cell taken over from another line first releases that line's
 * bitmap. updateLineState reads the local and remote states, records permanent-session analytics,
 * resets listen-only flags, and then restyles the cell. onTouch feeds the gesture detector, which
 * calls back into onSingleTapConfirmed and may move clients between idle, permanent and denying
 * states.
 */
package at.lineapp.cast.ui.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import at.lineapp.cast.analytics.TrackingEvents;
import at.lineapp.cast.client.behaviours.ClientBehaviour;
import at.lineapp.cast.service.LineappMainService;
import at.lineapp.cast.ui.animations.ProgressAnimation;
import at.lineapp.cast.ui.client.grid.GridViewHolder;
import at.lineapp.cast.ui.controls.RequestingPermanentView;
import at.lineapp.cast.utils.LogUtils;
import at.lineapp.cast.utils.images.ImageHandler;
import at.lineapp.cast.utils.threading.ThreadUtils;
import at.lineapp.cast.utils.ui.UserInterfaceUtils;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.statemachine.ClientState;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

@SuppressLint("ResourceAsColor")
public abstract class LineBase extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {
	private static final Logger Log = LogUtils.create(LineBase.class);

	/**
	 * Maps each grid cell to the line currently drawing into it; shared by all lines and only
	 * changed on the main thread, so a recycled cell can be taken back from its previous owner.
	 */
	private static final HashMap<GridViewHolder, LineBase> gridHolderMapping = new HashMap<GridViewHolder, LineBase>();
	protected GridViewHolder gridViewHolder;
	/**
	 * Holds the touched view's parent from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, and is
	 * null otherwise.
	 */
	protected ViewParent parentView;

	protected GestureDetector gestureDetector;
	/**
	 * Key given to ImageHandler.releaseBitmap when this line gives up its cell.
	 */
	protected String bitmapKey;

	protected ClientBehaviour behaviour;

	private ProgressAnimation progress;

	/**
	 * Makes sure each permanent session sends exactly one start event and one end event, however
	 * often updateLineState runs in between.
	 */
	private boolean isTrackingPermanent = false;
	/**
	 * While true, updateLineState leaves the listenOnly view's alpha untouched.
	 */
	private boolean isListenOnlyRequestShowing = false;

	protected Context context;

	protected LineBase(Context context, ClientBehaviour _behaviour) {
		this.behaviour = _behaviour;
		this.context = context;
	}

	/**
	 * Must run before the first onTouch, which calls gestureDetector without a null check;
	 * LineFactory calls it right after it builds a line.
	 */
	public void setListeners() {
		gestureDetector = new GestureDetector(context, this);
	}

	private void removeGridViewHolder() {
		if (gridViewHolder != null) {
			// necessary to release bitmap for gc
			final Drawable drawable = gridViewHolder.avatar.getDrawable();
			// The image is cleared before the bitmap is released, so the view no longer points at
			// a bitmap that may be recycled.
			gridViewHolder.avatar.setImageResource(android.R.color.transparent);
			if (drawable != null && (drawable instanceof BitmapDrawable)) {
				ImageHandler.getImageHandler(null).releaseBitmap(bitmapKey, ((BitmapDrawable) drawable).getBitmap());
			}
		}
		// Cleared in every case, so a line that never had a cell ends in the same state.
		gridViewHolder = null;
	}

	/**
	 * Does nothing except log when called off the main thread or with a null holder, because
	 * gridHolderMapping is a plain HashMap and views may only be touched from the UI thread.
	 */
	public final void setGridViewHolder(GridViewHolder _holder, boolean selected) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Log.error("CALLEED setViewHolder(GridViewHolder holder) from non-UI-Thread");
		} else {
			if (_holder == null) {
				Log.error("HOLDER IS NULL");
			} else {
				// Takes the cell away from its previous owner; if that owner is this same line,
				// its bitmap is kept.
				LineBase old = gridHolderMapping.remove(_holder);
				if (old != null && !old.equals(this)) {
					old.removeGridViewHolder();

				}

				// Drops this line's previous cell from the map so that the cell no longer points
				// back here.
				gridHolderMapping.remove(gridViewHolder);

				gridViewHolder = _holder;
				// reset the avatar's margins
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) gridViewHolder.avatar.getLayoutParams();
				p.setMargins(0, 0, 0, 0);
				gridViewHolder.avatar.setLayoutParams(p);

				gridViewHolder.volumebar.setOnSeekBarChangeListener(this);
				gridViewHolder.background.setOnTouchListener(this);
				gridViewHolder.selected.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
				onSetGridViewHolder();
				// Registered only after the subclass hook has run, so the map never lists a cell
				// that is half set up.
				gridHolderMapping.put(_holder, this);
			}
		}
	}

	protected abstract void onSetGridViewHolder();

	protected abstract void onSetListViewHolder();

	public abstract String getName();

	protected void updateLineState(final Client client) {

		// Example: local state PERMANENT_ESTABLISHED sends the start event once and sets the flag;
		// a later IDLE sends the end event and clears it.
		if (client.getLocalState() == ClientState.PERMANENT_ESTABLISHED && !isTrackingPermanent) {
			TrackingEvents.mgmt_perma_start(client.isLocalListenOnly() || client.isRemoteListenOnly());
			isTrackingPermanent = true;
		}
		if (client.getLocalState() == ClientState.IDLE && isTrackingPermanent) {
			TrackingEvents.mgmt_perma_end();
			isTrackingPermanent = false;
		}

		// The listen-only flags only mean something while a permanent link is requested or
		// established, so they are reset in every other state.
		if (client.getLocalState() != ClientState.REQUESTING_PERMANET
		        && client.getLocalState() != ClientState.PERMANENT_ESTABLISHED)
			client.setLocalListenOnly(false);

		if (client.getRemoteState() != ClientState.REQUESTING_PERMANET
		        && client.getRemoteState() != ClientState.PERMANENT_ESTABLISHED)
			client.setRemoteListenOnly(false);

		if (gridViewHolder != null) {
			try {
				// The value is first treated as a colour resource id; if that lookup throws, the
				// same number is used directly as a colour.
				gridViewHolder.background.setBackgroundColor(context.getResources().getColor(
				        ClientUiHandler.getBackgroundColor(client, behaviour)));
			} catch (Exception e) {
				gridViewHolder.background.setBackgroundColor(ClientUiHandler.getBackgroundColor(client, behaviour));
			}
			setPermanentRequest(client, ClientUiHandler.getRequestingPermaViewEnabled(client, behaviour));
			setInProgressAnimation(ClientUiHandler.getProgressAnimationEnabled(client, behaviour));
			ClientUiHandler.setStateImage(client, gridViewHolder.state, behaviour);
			Log.debug("udpate listen only, hide");
			if (!isListenOnlyRequestShowing) {
				UserInterfaceUtils.toggleAlpha(gridViewHolder.listenOnly, false);
			}
			
			
		}
	}

	/**
	 * Wraps updateLineState for callers on other threads, because it changes views.
	 */
	protected void updateLineStateOnUiThread(final Client client) {
		ThreadUtils.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateLineState(client);
			}
		});
	}

	private void setPermanentRequest(Client client, Boolean enabled) {
		RequestingPermanentView permaView = gridViewHolder.perma;

		// The overlay takes the background's current size, which is 0×0 if the cell has not been
		// laid out yet.
		if (enabled) {
			FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(gridViewHolder.background.getWidth(),
			        gridViewHolder.background.getHeight());
			permaView.setLayoutParams(l);

			permaView.setListenOnlyEnabled(client.isRemoteListenOnly());
		}

		UserInterfaceUtils.toggleAlpha(permaView, enabled);
	}

	private void setInProgressAnimation(Boolean enabled) {

		if (enabled) {
			// Created lazily once and then reused for every later start.
			if (progress == null)
				progress = new ProgressAnimation(gridViewHolder.permaAnimation);

			gridViewHolder.permaAnimation.startAnimation(progress);
			gridViewHolder.permaAnimation.setAlpha(1.0f);
		} else {
			gridViewHolder.permaAnimation.clearAnimation();
			gridViewHolder.permaAnimation.setAlpha(0.0f);
		}
	}

	protected void setPTT(UUID uuid) {
	}

	/**
	 * Example: local PTT and remote IDLE ends the push-to-talk session with an analytics event;
	 * local PTT and remote PTT falls to the second branch and goes to IDLE silently; any side
	 * requesting or in a permanent link leaves the state unchanged.
	 */
	protected void resetClientState(UUID _uuid) {
		Client client = LineappMainService.getClientProvider().getClient(_uuid);
		if (client != null) {
			ClientState local = client.getLocalState();
			ClientState remote = client.getRemoteState();

			if (local == ClientState.PTT && remote == ClientState.IDLE) {
				TrackingEvents.mgmt_ptt_end();
				client.setLocalState(ClientState.IDLE);

			} else if (local != ClientState.REQUESTING_PERMANET && local != ClientState.PERMANENT_ESTABLISHED
			        && remote != ClientState.REQUESTING_PERMANET && remote != ClientState.PERMANENT_ESTABLISHED)
				client.setLocalState(ClientState.IDLE);

		}
	}

	protected void fixCancelState(UUID _uuid) {
		Client c = LineappMainService.getClientProvider().getClient(_uuid);
		if (c != null) {
			ClientState local = c.getLocalState();
			if (local == ClientState.REQUESTING_PERMANET) {
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The masked action removes the pointer index, so multi-touch events still match the cases
		// below.
		int action = MotionEventCompat.getActionMasked(event);

		Log.warn("touch event " + v.getParent());

		// The detector sees every event before the switch, so tap and double-tap detection gets
		// the whole sequence.
		gestureDetector.onTouchEvent(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			parentView = v.getParent();
			break;
		case MotionEvent.ACTION_UP:
			parentView = null;
			onActionUp();
			break;
		case MotionEvent.ACTION_CANCEL:
			parentView = null;
			onActionCancel();
			break;
		}
		// Always consumes the event; otherwise the view would stop receiving the rest of the
		// gesture after ACTION_DOWN.
		return true;
	}

	protected abstract void onActionUp();

	protected abstract void onActionCancel();

	public abstract void togglePTT();

	/**
	 * Always returns true and does nothing for an unknown or disabled client. It marks the client
	 * as locally listen-only and, once the permanent limit is reached, first tears down every
	 * established permanent link.
	 */
	protected boolean onSingleTapConfirmed(UUID uuid, MotionEvent e, boolean maxPermaReached) {
		Client client = LineappMainService.getClientProvider().getClient(uuid);
		if (client != null && !client.isDisabled()) {
			client.setLocalListenOnly(true);

			Log.debug("--max perma limit = {}", maxPermaReached);
			if (maxPermaReached) {
				boolean selfdisconnect = disconnectAllPermanent(uuid);
				// If this line was among the links torn down, it stays denying; otherwise IDLE
				// starts a permanent link and a pending request is withdrawn.
				if (!selfdisconnect) {
					if (client.getLocalState() == ClientState.IDLE) {
						client.setLocalState(ClientState.PERMANENT_ESTABLISHED);
					} else if (client.getLocalState() == ClientState.REQUESTING_PERMANET) {
						client.setLocalState(ClientState.IDLE);
					}
				}

			} else if (client.getLocalState() == ClientState.IDLE) {
				client.setLocalState(ClientState.PERMANENT_ESTABLISHED);
			}
		}
		return true;
	}

	protected boolean onDoubleTap(UUID uuid, boolean maxPermaReached) {
		return true;
	}

	/**
	 * Moves every locally established permanent connection, including the one for selfUuid, to the
	 * denying state. Returns true if selfUuid was among them.
	 */
	private boolean disconnectAllPermanent(UUID selfUuid) {
		boolean selfdisconnect = false;
		// The concurrent map's iterator does not throw if other threads change the map during the
		// loop.
		ConcurrentHashMap<UUID, Client> clients = LineappMainService.getClientProvider().getAllClientsConcurrent();
		for (Client client : clients.values()) {
			if (client.getLocalState() == ClientState.PERMANENT_ESTABLISHED) {
				client.setLocalState(ClientState.DENYING_PERMANENTREQUEST);
				if (client.getUUID().equals(selfUuid))
					selfdisconnect = true;
			}
		}
		return selfdisconnect;

	}

}
