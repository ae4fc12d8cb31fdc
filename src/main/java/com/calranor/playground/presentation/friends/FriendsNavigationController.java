/*
 * Hosts the friends screens and switches among them according to a state value handed in from
 * outside. TransitionToState inflates the layout once, removes any overlay tagged "aboveView" when
 * leaving a profile, card or first-party import state, and reconfigures the navigation bar. It
 * then either flips the two-page pager (all friends and suggestions), swaps a fresh list view into
 * the container, or stacks an overlay on the frame layout. Data callbacks route results to the
 * list view recorded in m_visibleView, guarded by the current state, while button taps, page
 * swipes and search submits are sent to FriendsDisplayController as events. Errors hide the
 * loading indicator, stop pull-to-refresh, and show either a full error page or an error bar
 * placed below the navigation bar.
 */
package com.calranor.playground.presentation.friends;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calranor.playground.CommonDisplayEventType;
import com.calranor.playground.DisplayEvent;
import com.calranor.playground.ErrorCode;
import com.calranor.playground.FlowError;
import com.calranor.playground.FlowErrorVector;
import com.calranor.playground.FriendsDisplayEventType;
import com.calranor.playground.FriendsGroupPtrVector;
import com.calranor.playground.FriendsList;
import com.calranor.playground.FriendsState;
import com.calranor.playground.Guid;
import com.calranor.playground.SearchFriendsEvent;
import com.calranor.playground.presentation.BaseView;
import com.calranor.playground.presentation.ErrorBarView;
import com.calranor.playground.presentation.ErrorPageView;
import com.calranor.playground.presentation.R;
import com.calranor.playground.presentation.RootView;
import com.calranor.playground.presentation.authentication.FirstPartyLoginView;
import com.calranor.playground.presentation.friends.NavigationHelpers.FriendsPagerAdapter;
import com.calranor.playground.presentation.friends.NavigationHelpers.FriendsRefreshView;
import com.calranor.playground.presentation.friends.NavigationHelpers.FriendsViewPager;
import com.calranor.playground.presentation.friends.NavigationHelpers.SlidingTabs;
import com.calranor.playground.presentation.skin.SkinManager;

import java.util.ArrayList;

/**
 * Listens for clicks on both navigation buttons and the list container, for page changes from the
 * sliding tabs, and for editor actions on the title field once it has been made editable.
 */
public class FriendsNavigationController extends BaseView implements View.OnClickListener, ViewPager.OnPageChangeListener, TextView.OnEditorActionListener {
    /**
     * Set on every TransitionToState call and read by setupNavigationBar and the Display methods
     * to decide which view type m_visibleView can be cast to.
     */
    private FriendsState m_state;
    /**
     * Kept as the raw int from the caller, so every check compares it against a swigValue() rather
     * than an enum constant.
     */
    private int m_previousState;
    /**
     * Tag placed on overlay views added to the frame layout, so the next transition out of an
     * overlay state can find and remove them.
     */
    private String m_aboveViewTag = "aboveView";
    /**
     * Positions in the pager adapter's view list; they must match the order in which
     * setupViewPager adds the two pages.
     */
    private static final int ALL_FRIENDS_PAGE_INDEX = 0;
    private static final int SUGGESTIONS_PAGE_INDEX = 1;
    /**
     * Set by onPageSelected and cleared by the next transition between the two pager states; while
     * true, that transition does not call setCurrentItem.
     */
    private boolean m_pageChanged = false;
        
    public FriendsNavigationController(Context context) {
        super(context);
    }
        
    private RelativeLayout m_friendsLoaderContainer       = null;
    private RelativeLayout m_container                   = null;
    private FriendsLoadingIndicator m_friendsLoadingAnimation = null;
    
    private FrameLayout          m_friendsFrameLayout    = null;
    private Button m_navLeftButton = null;
    private Button m_navRightButton = null;
    private EditText m_navTitle = null;
    private Button m_navTitleClearButton = null;
    private TextWatcher m_textWatcher = null;
    private FriendsViewPager m_viewPager = null;
    private SlidingTabs m_tabLayout = null;
    
    /**
     * Inflates the layout, binds every view field and wires the listeners, then starts the opening
     * animation. Every other method depends on these fields, so this must run first;
     * TransitionToState guarantees it through m_loadedLayout.
     */
    public void loadLayout() {
    	
        setAnimation(AnimationType.CONFIG);
    	inflate(getContext(), R.layout.pg_friends_layout, this);

        m_friendsLoaderContainer    = (RelativeLayout)findViewById(R.id.friends_loader_container);
        // The loading indicator drives the image inside the loader container; DisplayCustomError
        // later reads its isLoading state to choose between page and bar.
        m_friendsLoadingAnimation   = new FriendsLoadingIndicator((ImageView)m_friendsLoaderContainer.findViewById(R.id.friends_list_container_image));
        m_container                 = (RelativeLayout)findViewById(R.id.friends_list_container);
        
        m_friendsFrameLayout        = (FrameLayout)findViewById(R.id.friends_frame_layout);
        m_errorBarView 				= (ErrorBarView)findViewById(R.id.error_bar_layout);
        m_errorPageLayout 			= (ErrorPageView)findViewById(R.id.error_page_layout);
        
        m_navLeftButton = (Button)findViewById(R.id.nav_left_bar_button);
        m_navRightButton = (Button)findViewById(R.id.nav_right_bar_button);
        m_navTitle = (EditText)findViewById(R.id.nav_bar_title);
 	   	m_navTitleClearButton = (Button)findViewById(R.id.nav_title_clear_button);
        m_navLeftButton.setOnClickListener(this);
        m_navRightButton.setOnClickListener(this);
        
        // Clears the title text only when the finger lifts inside the button's bounds; ACTION_UP
        // is reported as handled whether or not the lift was inside.
        m_navTitleClearButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_UP:
	                   // Bounds are in the button's own coordinates: with a 40 px wide button, a
	                   // lift at x = 50 falls outside and the text is kept.
	                   if(event.getX() >= 0 && event.getX() <= v.getWidth() && event.getY() >= 0 && event.getY() <= v.getHeight()) {
	                	   m_navTitle.setText("");
	                   } 
	                    handled = true;
	                    break;
	
	                 default:
	                    break;
	             }
	             return handled;
	        }
		});
        
        m_container.setOnClickListener(this);
        
        m_tabLayout = (SlidingTabs)findViewById(R.id.sliding_tabs);
        m_tabLayout.setOnPageChangeListener(this);
        
        // Shows the clear button only while the title holds text. The watcher is created here but
        // attached only when setTitleEditable(true) runs, so fixed titles never toggle the button.
        m_textWatcher = new TextWatcher() {
 		   
 		   @Override
 		public void onTextChanged(CharSequence s, int start, int before, int count) {
 			
 		}
 		
 		@Override
 		public void beforeTextChanged(CharSequence s, int start, int count,
 				int after) {
 			
 		}
 		
 		@Override
 		public void afterTextChanged(Editable s) {
 			if(m_navTitle.getText().toString().isEmpty()) {
 				m_navTitleClearButton.setVisibility(View.INVISIBLE);
 	 		} else {   
 	 			m_navTitleClearButton.setVisibility(View.VISIBLE);
 	 		}
 			
 		}
 		};
        startOpeningAnimation();
    }

    public void ShowActivityIndicator() {
        m_friendsLoadingAnimation.show();
    }
    
    public final void HideActivityIndicator() {
        m_friendsLoadingAnimation.dismiss();
    }

    /**
     * Guards the one-time loadLayout call at the start of TransitionToState.
     */
    private boolean m_loadedLayout = false;
    
    /**
     * Applies a new state in three steps: clean up overlays, refresh the navigation bar, then
     * build or select the view for the state. root.showView is called at the end unless the move
     * is only between the two pager pages, because the view is already on screen then.
     */
    public void TransitionToState(RootView root, int stateInt, int previousStateInt) {
    	
        m_state = FriendsState.swigToEnum(stateInt);
        m_previousState = previousStateInt;
        boolean showView = true;
        
        // Read before anything changes; the overlay cases use it to avoid stacking a second copy
        // of the view that is already current.
        BaseView visibleStateView = root.getCurrentView();
        
        if(!m_loadedLayout) {
            loadLayout();
            m_loadedLayout = true;
        }
        
        // Leaving an overlay state removes the tagged overlay, uncovering the list beneath it.
        if(m_previousState == FriendsState.kFriendProfile.swigValue() || m_previousState == FriendsState.kFriendCard.swigValue() || m_previousState == FriendsState.kFirstPartyFriendsImported.swigValue()) {
            View container = m_friendsFrameLayout.findViewWithTag(m_aboveViewTag);
            
            if(container != null) {
                m_friendsFrameLayout.removeView(container);
            }
        }
        
        // The navigation bar is left as it is when entering or leaving the friend card state.
        if(m_state != FriendsState.kFriendCard && m_previousState != FriendsState.kFriendCard.swigValue()) {
            setupNavigationBar();
        }
        
    	switch(m_state) {
    		case kAllFriends:

    			// Moving between the two pager pages: if the user swiped, the pager already shows
    			// the target page, so only a programmatic move needs setCurrentItem. The flag is
    			// cleared either way.
    			if(m_previousState == FriendsState.kFriendsSuggestions.swigValue()) {
    				showView = false;
    				if(false == m_pageChanged) {
    					m_viewPager.setCurrentItem(ALL_FRIENDS_PAGE_INDEX, true);
    				}
    				m_pageChanged = false;
    			} else if(!(m_visibleView instanceof AllFriendsListView)) {
    				if(m_viewPager == null) {
    					setupViewPager(getContext());
    					HideActivityIndicator();
    				}
    				m_container.removeAllViews();
    				m_container.addView(m_viewPager);

    			}

				// Points m_visibleView at the inner list of this page, so later Display and Friend
				// callbacks reach it.
				viewPagerSetPage(ALL_FRIENDS_PAGE_INDEX);

    			// Coming back from the first-party import overlay refreshes the existing list with
    			// onUpdate; every other entry reloads it with InitData.
    			if(m_previousState == FriendsState.kFirstPartyFriendsImported.swigValue()) {
    				m_visibleView.onUpdate();
    			} else {
    				m_visibleView.InitData();
    			}
    			
				break;
			case kFriendsSuggestions:
				
				if(m_previousState == FriendsState.kAllFriends.swigValue()) {
    				showView = false;
    				if(false == m_pageChanged) {
    					m_viewPager.setCurrentItem(SUGGESTIONS_PAGE_INDEX, true);
    				}
    				m_pageChanged = false;
				}
				else if(!(m_visibleView instanceof RecentlyMetListView)) {

    				if(m_viewPager == null) {
    					setupViewPager(getContext());
    				}
    				m_container.removeAllViews();
					m_container.addView(m_viewPager);
				}
				
				viewPagerSetPage(SUGGESTIONS_PAGE_INDEX);
				
    			if(m_previousState == FriendsState.kFirstPartyFriendsImported.swigValue()) {
    				m_visibleView.onUpdate();
    			} else {
    				m_visibleView.InitData();
    			}
				
				break;

			// Requests, invites and search each get a new view that replaces the container
			// contents, unless a view of that type is already visible, in which case it is kept.
			case kFriendRequestsReceived:
                if(!(m_visibleView instanceof FriendRequestsView)) {
    				m_container.removeAllViews();
				    m_visibleView = new FriendRequestsView(getContext());
                    m_container.addView(m_visibleView);
                }
				break;

			case kFriendRequestsSent:
				if(!(m_visibleView instanceof FriendInvitesView)) {
					m_container.removeAllViews();
					m_visibleView = new FriendInvitesView(getContext());
                    m_container.addView(m_visibleView);
				}
				break;

			case kFriendsSearch:
				if(!(m_visibleView instanceof FriendsSearchView)) {
					m_container.removeAllViews();
                    m_visibleView = new FriendsSearchView(getContext());
					m_container.addView(m_visibleView);
					// Search opens with the keyboard on the title field, which setupNavigationBar
					// has just made editable.
					showKeyboard(R.id.nav_bar_title);
				}
				break;

            case kFriendProfile:
            {
                // Overlay states add a view tagged with m_aboveViewTag on top of the frame layout,
                // leaving the list container in place beneath it.
                if(visibleStateView instanceof FriendProfileView == false) {
                    FriendProfileView profileView = new FriendProfileView(getContext());
                    profileView.setTag(m_aboveViewTag);
                    m_friendsFrameLayout.addView(profileView);
                    m_friendsFrameLayout.bringChildToFront(profileView);
                }
                break;
            }
                
            case kFriendCard:
            {
                if(visibleStateView instanceof FriendCardView == false) {
                    // Built from the cell stored by setFriendCardData, so that method is called
                    // before this state is entered.
                    FriendCardView friendCard = new FriendCardView(root, m_friendCardCell);
                    friendCard.setTag(m_aboveViewTag);
                    m_friendsFrameLayout.addView(friendCard);
                    m_friendsFrameLayout.bringChildToFront(friendCard);
                }
                break;
            }
            case kFirstPartyFriendsImported:
            {
            	if(visibleStateView instanceof FirstPartyLoginView == false) {
            	    FirstPartyLoginView firstPartyLoginView = new FirstPartyLoginView(getContext());
                    firstPartyLoginView.setTag(m_aboveViewTag);
                    m_friendsFrameLayout.addView(firstPartyLoginView);
                    m_friendsFrameLayout.bringChildToFront(firstPartyLoginView);
            	}
            	break;
            }
			default:
				break;
		}
    	
    	if(showView) {
    		root.showView(this);
    	}
    }

    /**
     * Builds the two-page pager, each page wrapping a list view in a refresh view, with uppercase
     * localized tab titles, and binds the tab strip to it. The order of the adds fixes
     * ALL_FRIENDS_PAGE_INDEX and SUGGESTIONS_PAGE_INDEX.
     */
    private void setupViewPager (Context context) {
    	m_viewPager = new FriendsViewPager(context);
    	
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		m_viewPager.setLayoutParams(params);
		
    	ArrayList<View> fragments = new ArrayList<View>();
    	fragments.add(new FriendsRefreshView(context, new AllFriendsListView(context)));
    	fragments.add(new FriendsRefreshView(context, new RecentlyMetListView(context)));
    	m_viewPager.setAdapter(new FriendsPagerAdapter(fragments, new String[] { getLocalizedString("pg_AllFriends").toUpperCase(), getLocalizedString("pg_Suggestions").toUpperCase() }));
		m_tabLayout.setViewPager(m_viewPager);
    }
    
    private void setupNavigationBar() {
    	// Tabs start hidden and are shown again only for the two pager states and for states that
    	// fall through to default.
    	m_tabLayout.setVisibility(View.GONE);
    	
    	switch(m_state) {
            case kAllFriends:
            case kFriendsSuggestions:
                m_navLeftButton.setBackgroundResource(R.drawable.pg_friends_menu);
                m_navLeftButton.setVisibility(View.VISIBLE);
                setTitleEditable(false);
                m_navTitle.setText(getLocalizedString("pg_Friends"));
                m_navRightButton.setBackgroundResource(R.drawable.pg_friends_search);
                m_navRightButton.setVisibility(View.VISIBLE);
                m_tabLayout.setVisibility(View.VISIBLE);
               	m_navTitleClearButton.setVisibility(View.GONE);
                break;

            case kFriendRequestsReceived:
                m_navLeftButton.setBackgroundResource(R.drawable.pg_friends_back_button);
                m_navLeftButton.setVisibility(View.VISIBLE);
                setTitleEditable(false);
                m_navTitle.setText(getLocalizedString("pg_FriendRequests"));
                m_navRightButton.setVisibility(View.GONE);
                break;

            case kFriendRequestsSent:
                m_navLeftButton.setBackgroundResource(R.drawable.pg_friends_back_button);
                m_navLeftButton.setVisibility(View.VISIBLE);
                setTitleEditable(false);
                m_navTitle.setText(getLocalizedString("pg_SentRequests"));
                m_navRightButton.setVisibility(View.GONE);
                break;

            case kFriendsSearch:
                m_navLeftButton.setBackgroundResource(R.drawable.pg_friends_back_button);
                m_navLeftButton.setVisibility(View.VISIBLE);
                // Search sets a hint, makes the title editable (which attaches the text watcher)
                // and clears the text, so the field starts empty with the clear button hidden.
                m_navTitle.setHint(getLocalizedString("pg_SearchXblPsnUplayUsername"));
                setTitleEditable(true);
                m_navTitle.setText("");
                m_navRightButton.setVisibility(View.GONE);
                break;
            default:
            	m_tabLayout.setVisibility(View.VISIBLE);
                break;
    	}
    	
        // The skin is applied to the navigation bar in every state except search.
        if(m_state != FriendsState.kFriendsSearch) {
            SkinManager.instance().configure((LinearLayout)findViewById(R.id.navigation_bar));
        }
        // getNavigationMarginHeight reads measured heights, which are zero before layout, so the
        // margin adjustment runs 1000 ms later, after the bar changes have been laid out.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				adjustFriendsContainerMargin();
			}
		}, 1000);
    	
    }
    
    /**
     * Switches the title between a fixed label and a search field: focus, text size and the text
     * watcher follow the flag. The clear button is hidden in both cases, and the editor-action
     * listener is set in both.
     */
    private void setTitleEditable(boolean isEnable) {
    	m_navTitle.setFocusable(isEnable);
    	m_navTitle.setEnabled(isEnable);
    	m_navTitle.setFocusableInTouchMode(isEnable);
        m_navTitle.setOnEditorActionListener(this);
    	m_navTitleClearButton.setVisibility(View.INVISIBLE);
    	
    	if(isEnable) {
    		m_navTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.search_field_text_size));
    	 	m_navTitle.addTextChangedListener(m_textWatcher);
    	 } else {
    		 m_navTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.navigation_bar_title_size));
    		 m_navTitle.removeTextChangedListener(m_textWatcher);
    	 }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Submits only on Done or Enter with non-empty text; an empty field sends nothing.
        // Returning false leaves the default editor handling in place.
        if((actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && v.getText().length() > 0) {
            FriendsDisplayController.OnDisplayEvent(new SearchFriendsEvent(v.getText().toString()));
        }
        return false;
    }
    
    @Override
    public void onClick(View view) {
    	
    	// Every click hides the keyboard first; a click on the list container does nothing more
    	// than that.
    	int buttonID = view.getId();
    	
    	hideKeyboard();
    	if(buttonID == R.id.nav_left_bar_button) {
    		hideKeyboard();
            // Left button sends a generic back event, right button requests the search state;
            // neither changes the view here.
            FriendsDisplayController.OnDisplayEvent(new DisplayEvent(CommonDisplayEventType.kOnBack.swigValue()));

        } else if(buttonID == R.id.nav_right_bar_button) {
        	hideKeyboard();
            FriendsDisplayController.OnDisplayEvent(new DisplayEvent(FriendsDisplayEventType.kOnFriendsSearch.swigValue()));
        }
    }
    
    /**
     * The list currently receiving data: a pager page's inner list, set by viewPagerSetPage, or a
     * view created directly in TransitionToState. Null until the first list state is entered.
     */
    private FriendsListViewBase m_visibleView = null;

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * A swipe or tab tap reports the new page as a display event and sets m_pageChanged, so the
	 * next transition between the two pager states skips setCurrentItem.
	 */
	@Override
	public void onPageSelected(int position) {
		if(position == ALL_FRIENDS_PAGE_INDEX) {
				FriendsDisplayController.OnDisplayEvent(new DisplayEvent(FriendsDisplayEventType.kOnAllFriends.swigValue()));
	        } else if(position == SUGGESTIONS_PAGE_INDEX){
	        	FriendsDisplayController.OnDisplayEvent(new DisplayEvent(FriendsDisplayEventType.kOnSuggestionsFriends.swigValue()));
	        }
			
			m_pageChanged = true;
	}
	
    /**
     * Results are delivered only while in the search state with a search view showing; any error
     * page is cleared first.
     */
    public void DisplayFriendsSearch(FriendsList results) {
        if (m_visibleView != null) {
        	if (m_state == FriendsState.kFriendsSearch 
        			&& m_visibleView instanceof FriendsSearchView) {
        		resetCurrentView();
	            FriendsSearchView searchView = (FriendsSearchView)m_visibleView;
        		searchView.DisplayFriendsSearch(results);
        	}
        }
        
    }

    /**
     * Skipped while an error is displayed. The cast holds because in the suggestions state
     * m_visibleView is the suggestions page's list; the refresh spinner stops with no delay.
     */
    public void DisplaySuggestedFriends(FriendsGroupPtrVector suggestions) {
        if (m_visibleView != null) {
            if (m_state == FriendsState.kFriendsSuggestions && m_isErrorDisplayed == false) {
            	resetCurrentView();
                RecentlyMetListView recentlyMetSummary = (RecentlyMetListView)m_visibleView;
                recentlyMetSummary.SuggestedFriends(suggestions);
                stopPullToRefresh(SUGGESTIONS_PAGE_INDEX, 0);
            }
        } 
    }
    
    /**
     * Clears any error page first, then casts m_visibleView to the view type that matches the
     * current state; other states ignore the data.
     */
    public void DisplayAllFriends(FriendsGroupPtrVector allFriends) {
        if (m_visibleView != null) {

        	resetCurrentView();
        	
            switch (m_state) {
            
            	case kAllFriends:
                    AllFriendsListView summary = (AllFriendsListView)m_visibleView;
                    summary.AddAllFriends(allFriends);
                    stopPullToRefresh(ALL_FRIENDS_PAGE_INDEX, 0);
                    break;
                case kFriendRequestsReceived:
	            	FriendRequestsView pendingFriendRequests = (FriendRequestsView)m_visibleView;
	            	pendingFriendRequests.AddAllFriends(allFriends);
	                break;
                case kFriendRequestsSent:
	            	FriendInvitesView sentFriendRequests = (FriendInvitesView)m_visibleView;
	            	sentFriendRequests.AddAllFriends(allFriends);
	                break;
    
                default:
                    break;
            }
        }
    }
    
    /**
     * Friend action results are forwarded to the visible list, and ignored when no list view
     * exists yet.
     */
    public void FriendAccepted(Guid id) {
        if (m_visibleView != null) {
        	m_visibleView.FriendAccepted(id);
        }
    }
    
    public void FriendDeclined(Guid id) {
        if (m_visibleView != null) {
        	m_visibleView.FriendDeclined(id);
        }
    }

    public void FriendActionsFailed(Guid id, boolean actionWasRemove) {
        if (m_visibleView != null) {
            m_visibleView.FriendActionsFailed(id, actionWasRemove);
        }
    }

    public void FriendInvitationSent(Guid id) {
        if (m_visibleView != null) {
        	m_visibleView.FriendInvitationSent(id);
        }
    }

    public void FriendInvitationCanceled(Guid id) {
        if (m_visibleView != null) {
        	m_visibleView.FriendInvitationCanceled(id);
        }
    }

    public void SetFriendsImportedId(int id) {
            // Static setters on RecentlyMetListView, so the values are not tied to this instance.
            RecentlyMetListView.SetFirstPartyImportedId(id);
    }

    public void DisplayFirstPartiesImports(int firstPartyIds) {
        RecentlyMetListView.SetFirstPartyIds(firstPartyIds);
    }

    /**
     * The notification is added on top of the frame layout without the overlay tag, so the overlay
     * cleanup in TransitionToState does not remove it.
     */
    public void ShowFriendsImportedNotification(FriendsImportedNotificationView importNotification) 
    {
        m_friendsFrameLayout.addView(importNotification);
        m_friendsFrameLayout.bringChildToFront(importNotification);
        importNotification.Show();
    }

    private void viewPagerSetPage(int index) {
    	// Takes the page at the given index from the adapter's view list and exposes the list view
    	// it wraps.
    	FriendsRefreshView fragment = (FriendsRefreshView)((FriendsPagerAdapter)m_viewPager.getAdapter()).GetViews().get(index);
    	m_visibleView = fragment.getView();
    }
    
    /**
     * Disables swiping and tab switching while a refresh is running and enables them when it ends.
     */
    public void setRefreshing(boolean isRefreshing) {
    	m_viewPager.setPageSwitching(!isRefreshing);
    	m_tabLayout.setTabSwitching(!isRefreshing);
    }
    
    private FriendCellView m_friendCardCell = null;
    
    public void setFriendCardData(FriendCellView friendCellView) {
    	m_friendCardCell = friendCellView;
    }
    
 // ***************************************************************************
    // ERROR HANDLER
    // ***************************************************************************
    private boolean m_isErrorDisplayed 					= false;
    private ErrorBarView m_errorBarView 				= null;
    private ErrorPageView m_errorPageLayout 			= null;
        
    /**
     * Only the first error is used, and an empty vector does nothing. A full page is shown when
     * the error asks for one or when the loading indicator is still running; otherwise a bar is
     * shown. Marking the error as displayed blocks DisplaySuggestedFriends until resetCurrentView.
     */
    public void DisplayCustomError(FlowErrorVector errors) {
    	
        if (errors.size() > 0) {
        	 updateForErrors();
        	 FlowError flowError = errors.get(0);
        	 m_isErrorDisplayed = true;
             if (flowError.getDisplayType() == FlowError.ErrorDisplayType.PAGE_ERROR_DISPLAY || m_friendsLoadingAnimation.isLoading()) {
             	showCustomErrorPage(flowError);
             }
             else {
             	showCustomErrorBar(flowError);
            }
    	}
    }
    
   public void showCustomErrorPage(FlowError flowError) {
    	m_errorPageLayout.showErrorPage(flowError);
        // A missing network also hides the list container; resetCurrentView makes it visible
        // again.
        if (flowError.getCode() == ErrorCode.PG_NETWORK_REQUIRED) {
            m_container.setVisibility(GONE);
        }
    }
    
    public void showCustomErrorBar(FlowError flowError) {
    	 // The bar text depends only on whether the network is missing, and the bar is offset by
    	 // the current navigation margin height.
    	 String errorString = "";
         if (flowError.getCode() == ErrorCode.PG_NETWORK_REQUIRED) {
             errorString = getLocalizedString("pg_error_header_notification_no_network");
         }
         else {
        	 errorString = getLocalizedString("pg_error_page_filler_service");
         }

         m_errorBarView.showCustomErrorBar(errorString, getNavigationMarginHeight());
    }    

    /**
     * Hides the indicator and stops the pager page's refresh spinner after 1000 ms; visible lists
     * that are not pager pages have no spinner to stop.
     */
    public void updateForErrors() {
    	HideActivityIndicator();
		if(m_visibleView instanceof RecentlyMetListView) {
			stopPullToRefresh(SUGGESTIONS_PAGE_INDEX, 1000);
		} else if (m_visibleView instanceof AllFriendsListView) {
			stopPullToRefresh(ALL_FRIENDS_PAGE_INDEX, 1000);
		}
    }

    /**
     * Posts to a Handler bound to the calling thread's looper, so even a delay of 0 stops the
     * refresh after the current message has finished. It depends on m_viewPager having been
     * created.
     */
    public void stopPullToRefresh(final int pageIndex, long delay) {
    	
    	Handler handler = new Handler();
    	
    	handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				FriendsRefreshView fragment = (FriendsRefreshView)((FriendsPagerAdapter)m_viewPager.getAdapter()).GetViews().get(pageIndex);
		    	fragment.stopRefreshing();
			}
    	}, delay);
    }
    
    /**
     * Clears the error flag, shows the list container again and hides the error page; the Display
     * methods call this before delivering data.
     */
    public void resetCurrentView() {
    	m_isErrorDisplayed = false;
        m_container.setVisibility(VISIBLE);
        m_errorPageLayout.hideErrorPage();
    }
    
    /**
     * Height the content must clear. For example, tabs 48 px and bar 56 px give 104 px; with the
     * tabs hidden it is just 56 px.
     */
    private int getNavigationMarginHeight() {
    	LinearLayout navigationBar = (LinearLayout)findViewById(R.id.navigation_bar);
    	int marginHeight = 0;
    	
        if(m_tabLayout.getVisibility() == View.VISIBLE) {
        	marginHeight = m_tabLayout.getHeight() + navigationBar.getHeight();
        } else {
        	marginHeight = navigationBar.getHeight();
        }
        
        return marginHeight;
    }
    
    /**
     * Pushes the loader container down by the navigation margin so the loading indicator sits
     * below the bar and tabs.
     */
    private void adjustFriendsContainerMargin() {
    	ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)m_friendsLoaderContainer.getLayoutParams();
    	layoutParams.setMargins(0, getNavigationMarginHeight(), 0, 0);
    	m_friendsLoaderContainer.requestLayout();
    	m_friendsLoaderContainer.setLayoutParams(layoutParams);
    }
}
