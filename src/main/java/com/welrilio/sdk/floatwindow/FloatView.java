/*
 * Shows a draggable floating button over the app's window that snaps to the left or right screen
 * edge, opens a menu of entries that launch web pages, sign the user out or close the button, and
 * fades to a dimmed side-facing logo when left idle. Callers create it, then drive it through
 * show, hide, setRedEnvelopeMode and destroy. Touches, menu clicks and timer ticks all share the
 * window layout params and the docked, hidden and red-envelope flags. Timer tasks run on a
 * background thread and only post messages, so the handler applies every idle-state change on the
 * thread that built the view.
 */
package com.welrilio.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.base.AppConfig;
import com.welrilio.sdk.login.W_WebCenterActivity;
import com.welrilio.sdk.utils.LogUtil;
import com.welrilio.sdk.utils.ResourceUtils;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class FloatView extends FrameLayout implements View.OnTouchListener
{
	private Context context;
	// Window position and opacity; a change takes effect only once it is passed to
	// updateViewLayout.
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;

	// set once a touch has moved far enough to count as a drag
	private boolean dragging;
	// dragging started while the menu was open on the right edge
	private boolean dragOffsetMode;
	// touch-down position inside the view
	private float touchDownX;
	private float touchDownY;
	// screen size
	private int screenWidth;
	private int screenHeight;

	private ImageView logoImage;
	private ImageView loaderImage;
	private FrameLayout logoView;
	private LinearLayout menuLayout;
	private TextView redEnvelopeText;
	private TextView userCenterText;
	private TextView giftText;
	private TextView forumText;
	private TextView customerServiceText;
	private TextView changeUserText;
	private TextView quitText;

	// true when the view sits on the right edge
	private boolean docked;
	// a dimmed refresh is due on the next timer tick
	private boolean refreshPending;
	// Handler message codes: MSG_REFRESH moves the view into its dimmed idle state,
	// MSG_LOADER_DONE stops the loader spin.
	private final int MSG_REFRESH = 100;
	private final int MSG_LOADER_DONE = 101;
	// Cleared by the first show() or when the loader finishes, so the intro animation and
	// full-opacity start run once.
	private boolean firstShow = true;
	// Read by setFloatLogoImage and applyLayoutForSide to pick the red-envelope images and
	// margins, so it must be set before either is called.
	private boolean redEnvelopeMode = false;
	// One timer thread serves both the repeating refresh task and the one-shot loader tasks;
	// destroy cancels it and sets it to null.
	private Timer pollTimer;
	private TimerTask pollTask;
	// Set by hide(); only the first show() clears it, so later show() calls leave it true.
	private boolean hidden = false;
	private boolean destroyed = false;

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == MSG_REFRESH)
			{
				// refreshPending lets only the first tick after startPolling dim the view; later
				// ticks do nothing until startPolling runs again. The destroyed check stops a
				// message sent after destroy from updating a removed window.
				if (refreshPending && !destroyed)
				{
					refreshPending = false;
					if (docked)
					{
						setFloatLogoImage(2);
					}
					else
					{
						setFloatLogoImage(1);
					}
					// Idle state: 70% opacity, the logo variant that faces the current edge, and
					// the menu closed.
					layoutParams.alpha = 0.7f;
					windowManager.updateViewLayout(FloatView.this, layoutParams);
					applyLayoutForSide(docked);
					menuLayout.setVisibility(View.GONE);
				}
			}
			else if (msg.what == MSG_LOADER_DONE)
			{
				loaderImage.clearAnimation();
				loaderImage.setVisibility(View.GONE);
				// Also cleared here, so a show() after the loader has run skips the first-show
				// path.
				firstShow = false;
			}
			super.handleMessage(msg);
		}
	};

	public FloatView(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		// Screen size feeds the edge snapping in onTouch and the docked position in
		// onConfigurationChanged.
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so key events and the keyboard stay with the app's own window underneath.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		screenHeight = windowManager.getDefaultDisplay().getHeight();
		layoutParams.x = 0;
		// Starts on the left edge halfway down; for example, a 1920-pixel-tall screen gives y =
		// 960.
		layoutParams.y = screenHeight / 2;

		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		addView(inflateView(context));
		// The window is added at once and then hidden, so show() only has to change visibility and
		// no second addView happens.
		windowManager.addView(this, layoutParams);

		// The timer has to exist before show() or setRedEnvelopeMode schedules tasks on it.
		pollTimer = new Timer();
		hide();
	}

	private View inflateView(Context context)
	{
		View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "welrilio_widget_float_view"), null);
		logoView = (FrameLayout) view.findViewById(ResourceUtils.getIdId(context, "welrilio_float_logo_view"));
		logoImage = (ImageView) view.findViewById(ResourceUtils.getIdId(context, "welrilio_float_logo_iv"));
		loaderImage = (ImageView) view.findViewById(ResourceUtils.getIdId(context, "welrilio_float_logo_loader_iv"));
		menuLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "welrilio_float_menu"));
		redEnvelopeText = (TextView) view.findViewById(ResourceUtils.getIdId(context, "welrilio_red_envelope_tv"));
		userCenterText = (TextView) view.findViewById(ResourceUtils.getIdId(context, "welrilio_usercenter_tv"));
		giftText = (TextView) view.findViewById(ResourceUtils.getIdId(context, "welrilio_gift_tv"));
		forumText = (TextView) view.findViewById(ResourceUtils.getIdId(context, "welrilio_bbs_tv"));
		customerServiceText = (TextView) view.findViewById(ResourceUtils.getIdId(context, "welrilio_customerservice_tv"));
		changeUserText = (TextView) view.findViewById(ResourceUtils.getIdId(context, "welrilio_changeuser_tv"));
		quitText = (TextView) view.findViewById(ResourceUtils.getIdId(context, "welrilio_quit_tv"));
		redEnvelopeText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each entry closes the menu before it acts, so the menu is not left open behind
				// the page that opens.
				menuLayout.setVisibility(View.GONE);
				openRedEnvelope();
			}
		});
		userCenterText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				menuLayout.setVisibility(View.GONE);
				openUserCenter();
			}
		});
		giftText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				menuLayout.setVisibility(View.GONE);
				openGift();
			}
		});
		forumText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				menuLayout.setVisibility(View.GONE);
				openForum();
			}
		});
		customerServiceText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				menuLayout.setVisibility(View.GONE);
				openCustomerService();
			}
		});
		changeUserText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				menuLayout.setVisibility(View.GONE);
				// The context must be an Activity here, or this cast throws ClassCastException.
				ZDSdkManager.getInstance().signOut((Activity) context);
			}
		});
		quitText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				menuLayout.setVisibility(View.GONE);
				// destroy() removes the whole window, so nothing can reopen the button afterwards.
				destroy();
			}
		});
		// This entry stays hidden until setRedEnvelopeMode(true) shows it.
		redEnvelopeText.setVisibility(View.GONE);
		// onTouch returns false, so the click listener below still receives the tap after the
		// touch handling has run.
		view.setOnTouchListener(this);
		view.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// dragging is reset on each ACTION_DOWN and set during movement, so releasing
				// after a drag does not toggle the menu.
				if (!dragging)
				{
					// show only the menu entries that are enabled in the configuration
					giftText.setVisibility(AppConfig.features.contains("libao") ? View.VISIBLE : View.GONE);
					forumText.setVisibility(AppConfig.features.contains("luntan") ? View.VISIBLE : View.GONE);
					menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			}
		});
		// Unspecified specs measure the view at its natural size before it is attached to the
		// window.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view;
	}

	private void applyLayoutForSide(boolean docked)
	{
		// applyDimension scales dp by screen density; at density 2.0, dp4 is 8 px and dp52 is 104
		// px.
		int dp4 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
		int dp52 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, context.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams menuLayoutParams;
		// On the right edge the change-user entry gets the 52dp right margin, which leaves room
		// for the logo beside the menu; on the left edge the first visible entry gets the 52dp
		// left margin instead.
		if (docked)
		{ // right edge
			FrameLayout.LayoutParams logoLayoutParams = (FrameLayout.LayoutParams) logoImage.getLayoutParams();
			logoLayoutParams.gravity = Gravity.RIGHT;
			logoImage.setLayoutParams(logoLayoutParams);
			logoLayoutParams = (FrameLayout.LayoutParams) logoView.getLayoutParams();
			logoLayoutParams.gravity = Gravity.RIGHT;
			logoView.setLayoutParams(logoLayoutParams);
			menuLayoutParams = (LinearLayout.LayoutParams) redEnvelopeText.getLayoutParams();
			menuLayoutParams.rightMargin = dp4;
			menuLayoutParams.leftMargin = dp4;
			redEnvelopeText.setLayoutParams(menuLayoutParams);
			menuLayoutParams = (LinearLayout.LayoutParams) userCenterText.getLayoutParams();
			menuLayoutParams.rightMargin = dp4;
			menuLayoutParams.leftMargin = dp4;
			userCenterText.setLayoutParams(menuLayoutParams);
			menuLayoutParams = (LinearLayout.LayoutParams) giftText.getLayoutParams();
			menuLayoutParams.rightMargin = dp4;
			menuLayoutParams.leftMargin = dp4;
			giftText.setLayoutParams(menuLayoutParams);
			menuLayoutParams = (LinearLayout.LayoutParams) forumText.getLayoutParams();
			menuLayoutParams.rightMargin = dp4;
			menuLayoutParams.leftMargin = dp4;
			forumText.setLayoutParams(menuLayoutParams);
			menuLayoutParams = (LinearLayout.LayoutParams) customerServiceText.getLayoutParams();
			menuLayoutParams.rightMargin = dp4;
			menuLayoutParams.leftMargin = dp4;
			customerServiceText.setLayoutParams(menuLayoutParams);
			menuLayoutParams = (LinearLayout.LayoutParams) quitText.getLayoutParams();
			menuLayoutParams.rightMargin = dp4;
			menuLayoutParams.leftMargin = dp4;
			quitText.setLayoutParams(menuLayoutParams);
			menuLayoutParams = (LinearLayout.LayoutParams) changeUserText.getLayoutParams();
			// Its left margin is set after the branch, because both sides use 4dp there.
			menuLayoutParams.rightMargin = dp52;
		}
		else
		{ // left edge
			FrameLayout.LayoutParams logoLayoutParams = (FrameLayout.LayoutParams) logoImage.getLayoutParams();
			logoLayoutParams.setMargins(0, 0, 0, 0);
			logoLayoutParams.gravity = Gravity.LEFT;
			logoImage.setLayoutParams(logoLayoutParams);
			logoLayoutParams = (FrameLayout.LayoutParams) logoView.getLayoutParams();
			logoLayoutParams.gravity = Gravity.LEFT;
			logoView.setLayoutParams(logoLayoutParams);
			// In red-envelope mode the red-envelope entry comes first and takes the 52dp left
			// margin; otherwise the user-center entry does.
			if (redEnvelopeMode)
			{
				menuLayoutParams = (LinearLayout.LayoutParams) redEnvelopeText.getLayoutParams();
				menuLayoutParams.rightMargin = dp4;
				menuLayoutParams.leftMargin = dp52;
				redEnvelopeText.setLayoutParams(menuLayoutParams);
				menuLayoutParams = (LinearLayout.LayoutParams) userCenterText.getLayoutParams();
				menuLayoutParams.rightMargin = dp4;
				menuLayoutParams.leftMargin = dp4;
			}
			else
			{
				menuLayoutParams = (LinearLayout.LayoutParams) userCenterText.getLayoutParams();
				menuLayoutParams.rightMargin = dp4;
				menuLayoutParams.leftMargin = dp52;
			}
			userCenterText.setLayoutParams(menuLayoutParams);
			menuLayoutParams = (LinearLayout.LayoutParams) giftText.getLayoutParams();
			menuLayoutParams.rightMargin = dp4;
			menuLayoutParams.leftMargin = dp4;
			giftText.setLayoutParams(menuLayoutParams);
			menuLayoutParams = (LinearLayout.LayoutParams) forumText.getLayoutParams();
			menuLayoutParams.rightMargin = dp4;
			menuLayoutParams.leftMargin = dp4;
			forumText.setLayoutParams(menuLayoutParams);
			menuLayoutParams = (LinearLayout.LayoutParams) customerServiceText.getLayoutParams();
			menuLayoutParams.rightMargin = dp4;
			menuLayoutParams.leftMargin = dp4;
			customerServiceText.setLayoutParams(menuLayoutParams);
			menuLayoutParams = (LinearLayout.LayoutParams) quitText.getLayoutParams();
			menuLayoutParams.rightMargin = dp4;
			menuLayoutParams.leftMargin = dp4;
			quitText.setLayoutParams(menuLayoutParams);
			menuLayoutParams = (LinearLayout.LayoutParams) changeUserText.getLayoutParams();
			menuLayoutParams.rightMargin = dp4;
		}
		// Shared by both branches: menuLayoutParams now holds the change-user params from
		// whichever branch ran.
		menuLayoutParams.leftMargin = dp4;
		changeUserText.setLayoutParams(menuLayoutParams);
	}

	// Stops future refresh ticks but leaves refreshPending alone, so a MSG_REFRESH that is already
	// queued can still dim the view.
	private void cancelPoll()
	{
		if (pollTask != null)
		{
			pollTask.cancel();
			pollTask = null;
		}
	}

	private void removeFromWindow()
	{
		try
		{
			if (windowManager != null)
			{
				// Any exception from removal, such as the view no longer being attached, is only
				// printed.
				windowManager.removeViewImmediate(FloatView.this);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Arms a single dim step: refreshPending lets exactly one tick act, and the first tick comes
	// after 2000 ms. An earlier task is cancelled first so two tasks never post in parallel.
	private void startPolling()
	{
		refreshPending = true;
		if (pollTask != null)
		{
			try
			{
				pollTask.cancel();
				pollTask = null;
			}
			catch (Exception e)
			{
			}
		}
		pollTask = new TimerTask()
		{
			public void run()
			{
				// Runs on the timer thread and only posts the message; the view work happens in
				// the handler.
				Message message = handler.obtainMessage();
				message.what = MSG_REFRESH;
				handler.sendMessage(message);
			}
		};
		if (refreshPending)
		{
			// A 2-second delay with a 2-second period; after the first tick clears refreshPending,
			// the later ticks post messages that do nothing.
			pollTimer.schedule(pollTask, 2000, 2000);
		}
	}

	private void openRedEnvelope()
	{
		W_WebCenterActivity.start(context, Constant.W_TYPE_RED_ENVELOPE);
	}

	private void openUserCenter()
	{
		W_WebCenterActivity.start(context, Constant.W_TYPE_USERCENTER);
	}

	private void openGift()
	{
		W_WebCenterActivity.start(context, Constant.W_TYPE_GIFT);
	}

	private void openForum()
	{
		W_WebCenterActivity.start(context, Constant.W_TYPE_BBS);
	}

	private void openCustomerService()
	{
		W_WebCenterActivity.start(context, Constant.W_TYPE_CUSTOMER_SERVICE);
	}

	// 0 picks the full front logo, 1 the left-edge idle logo and 2 the right-edge idle logo, each
	// in a red-envelope variant when that mode is on; any other value leaves the image unchanged.
	private void setFloatLogoImage(int aType)
	{
		switch (aType)
		{
		case 0:
			if (redEnvelopeMode)
			{
				logoImage.setImageResource(ResourceUtils.getDrawableId(context, "welrilio_icon_float_red_envelope_logo"));
			}
			else
			{
				logoImage.setImageResource(ResourceUtils.getDrawableId(context, "welrilio_icon_float_logo"));

			}
			break;
		case 1:
			if (redEnvelopeMode)
			{
				logoImage.setImageResource(ResourceUtils.getDrawableId(context, "welrilio_icon_float_red_envelope_logo_left"));
			}
			else
			{
				logoImage.setImageResource(ResourceUtils.getDrawableId(context, "welrilio_icon_float_logo_left"));
			}
			break;
		case 2:
			if (redEnvelopeMode)
			{
				logoImage.setImageResource(ResourceUtils.getDrawableId(context, "welrilio_icon_float_red_envelope_logo_right"));
			}
			else
			{
				logoImage.setImageResource(ResourceUtils.getDrawableId(context, "welrilio_icon_float_logo_right"));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the floating window.
	 */
	public void hide()
	{
		hidden = true;
		setVisibility(View.GONE);
		// The refresh is handled after cancelPoll below; it dims the view only if a poll had been
		// armed and not yet ticked.
		Message message = handler.obtainMessage();
		message.what = MSG_REFRESH;
		handler.sendMessage(message);
		cancelPoll();
	}

	/**
	 * Turns the red-envelope entry and logo on or off.
	 */
	public void setRedEnvelopeMode(boolean redEnvelopeMode)
	{
		// While hidden, only the flag, the entry and the dimmed side state are updated; no loader
		// animation and no polling start.
		if (hidden)
		{
			LogUtil.log("\u8fdb\u5165\u60ac\u6d6e\u7a97\uff0c\u4f46\u9000\u51fa\u8fc7");
			if (redEnvelopeMode)
			{
				this.redEnvelopeMode = true;
				redEnvelopeText.setVisibility(View.VISIBLE);	
			}
			else
			{
				redEnvelopeText.setVisibility(View.GONE);
				this.redEnvelopeMode = false;
			}
			
			// Skipped after destroy, when the view is no longer in the window and updateViewLayout
			// would fail.
			if (windowManager != null && !this.destroyed)
			{
				if (docked)
				{
					setFloatLogoImage(2);
				}
				else
				{
					setFloatLogoImage(1);
				}
				layoutParams.alpha = 0.7f;
				windowManager.updateViewLayout(this, layoutParams);
				applyLayoutForSide(docked);
				menuLayout.setVisibility(View.GONE);
			}
			
			return;
		}

		if (redEnvelopeMode)
		{
			// The flag is set before setFloatLogoImage(0), so the red-envelope front logo is
			// chosen.
			this.redEnvelopeMode = true;
			setFloatLogoImage(0);
			redEnvelopeText.setVisibility(View.VISIBLE);
			if (pollTimer != null)
			{
				layoutParams.alpha = 1.0f;
				windowManager.updateViewLayout(this, layoutParams);
				// The loader spins at a constant rate with the red-envelope background until the
				// one-shot task below posts MSG_LOADER_DONE after 2000 ms.
				Animation loadAnimation = AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(context, "welrilio_float_loading_anim"));
				loadAnimation.setInterpolator(new LinearInterpolator());
				loaderImage.setImageDrawable(context.getDrawable(ResourceUtils.getDrawableId(context, "welrilio_icon_float_anim_background_red_envelope")));
				loaderImage.setVisibility(View.VISIBLE);
				loaderImage.startAnimation(loadAnimation);
				pollTimer.schedule(new TimerTask()
				{
					public void run()
					{
						handler.sendEmptyMessage(MSG_LOADER_DONE);
					}
				}, 2000);
			}
			// The view goes back to its dimmed idle state 2 seconds later, in step with the end of
			// the loader.
			startPolling();
		}
		else
		{
			redEnvelopeText.setVisibility(View.GONE);
			this.redEnvelopeMode = false;
			
			if (hidden)
			{
				if (windowManager != null && !this.destroyed)
				{
					if (docked)
					{
						setFloatLogoImage(2);
					}
					else
					{
						setFloatLogoImage(1);
					}
					layoutParams.alpha = 0.7f;
					windowManager.updateViewLayout(this, layoutParams);
					applyLayoutForSide(docked);
					menuLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Shows the floating window.
	 */
	public void show()
	{
		// Only a change from non-visible does anything; later shows just restore visibility and
		// keep the current opacity and logo.
		if (getVisibility() != View.VISIBLE)
		{
			setVisibility(View.VISIBLE);
			if (firstShow)
			{
				hidden = false;
				setFloatLogoImage(0);
				layoutParams.alpha = 1.0f;
				windowManager.updateViewLayout(this, layoutParams);
				// The first show starts at full opacity and dims after 2 seconds, while the loader
				// spins for the same 2 seconds.
				startPolling();
				firstShow = false;

				Animation loadAnimation = AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(context, "welrilio_float_loading_anim"));
				loadAnimation.setInterpolator(new LinearInterpolator());
				loaderImage.startAnimation(loadAnimation);

				pollTimer.schedule(new TimerTask()
				{
					public void run()
					{
						handler.sendEmptyMessage(MSG_LOADER_DONE);
					}
				}, 2000);
			}
		}
	}

	public void destroy()
	{
		// Repeat calls return here, so cancelling the timer and removing the window happen once.
		if (destroyed)
		{
			return;
		}
		// hide() queues a refresh; the queued refresh and loader-done messages are removed below,
		// and destroyed keeps any later one off the removed window.
		hide();
		removeFromWindow();
		cancelPoll();
		if (pollTimer != null)
		{
			// Timer.cancel ends the timer thread; any later schedule call would need a new timer.
			pollTimer.cancel();
			pollTimer = null;
		}
		try
		{
			// Drops messages already queued, including the one hide() just posted.
			handler.removeMessages(MSG_REFRESH);
			handler.removeMessages(MSG_LOADER_DONE);
		}
		catch (Exception e)
		{
		}
		destroyed = true;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		// The size is read again so that snapping and docking use the new width after rotation.
		screenHeight = metrics.heightPixels;
		int orientation = newConfig.orientation;

		int originalX = layoutParams.x;
		int originalY = layoutParams.y;

		switch (orientation)
		{
		case Configuration.ORIENTATION_PORTRAIT:
			// A docked view is moved to the new right edge; an undocked one keeps its x and y.
			// Both orientations are handled the same way.
			if (!docked)
			{
				layoutParams.x = originalX;
			}
			else
			{
				layoutParams.x = screenWidth;
			}
			layoutParams.y = originalY;
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			if (!docked)
			{
				layoutParams.x = originalX;
			}
			else
			{
				layoutParams.x = screenWidth;
			}
			layoutParams.y = originalY;
			break;
		default:
			break;
		}
		windowManager.updateViewLayout(this, layoutParams);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Any touch cancels the pending idle step, so the view stays opaque while in use;
		// releasing the finger arms it again.
		cancelPoll();
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			dragOffsetMode = false;
			// snap to the nearer screen edge
			if (layoutParams.x >= screenWidth / 2)
			{
				layoutParams.x = screenWidth;
				docked = true;
			}
			else if (layoutParams.x < screenWidth / 2)
			{
				docked = false;
				layoutParams.x = 0;
			}
			// Shows the front logo at release and re-lays the menu for the new side; startPolling
			// dims it again 2 seconds later.
			setFloatLogoImage(0);
			applyLayoutForSide(docked);
			startPolling();
			windowManager.updateViewLayout(this, layoutParams);
			touchDownX = 0;
			touchDownY = 0;
			break;
		case MotionEvent.ACTION_DOWN:
			// getX/getY are offsets inside the view, while x and y above are raw screen
			// coordinates.
			touchDownX = event.getX();
			touchDownY = event.getY();
			setFloatLogoImage(0);
			layoutParams.alpha = 1;
			windowManager.updateViewLayout(this, layoutParams);
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float currentX = event.getX();
			float currentY = event.getY();
			// A move of more than 3 pixels on either axis counts as a drag; smaller jitter still
			// lets the tap open the menu.
			if (Math.abs(touchDownX - currentX) > 3 || Math.abs(touchDownY - currentY) > 3)
			{
				dragging = true;
				// dragging with the menu open on the right edge would offset the logo
				if (menuLayout.getVisibility() == View.VISIBLE && docked)
				{
					dragOffsetMode = true;
				}
				if (!dragOffsetMode)
				{
					// Keeps the finger at the same spot on the view: with a touch 20 px from the
					// view's left edge and rawX 300, x becomes 280.
					layoutParams.x = (int) (x - touchDownX);
				}
				else
				{
					// Positions the window 25dp left of the finger; at density 3.0 that is 75 px,
					// so rawX 900 gives x = 825.
					int dp25 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
					layoutParams.x = x - dp25;
				}
				layoutParams.y = (int) (y - touchDownY);
				windowManager.updateViewLayout(this, layoutParams);
				menuLayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		// Returning false does not consume the event, so the root view's click listener still
		// fires.
		return false;
	}

}
