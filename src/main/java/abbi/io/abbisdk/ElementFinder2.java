/*
 * Locates the view that a campaign's element description points to and checks whether it is
 * visible enough to be shown, scrolling containers when allowed. findElementInActivity picks a
 * finder by description version. Version 2 goes through findElement to findViewFromRoot, which
 * first resolves an enclosing list and the item inside it. findViewByDescriptor then matches by
 * accessibility id, resource id and path, or by class name and text, picking the closest path by
 * edit distance. isViewShown may scroll ancestor scroll views and collapse app bars. All scrolling
 * is posted to the main looper as runnables, so it takes effect after the current call returns and
 * a later search sees the moved views.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.SdkLogger.LogCategory;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import abbi.io.abbisdk.jsbridge.WebViewJsBridge;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The class has only static helpers and no fields, so calls share no state apart from the views
 * they touch and the runnables they post.
 */
public abstract class ElementFinder2 {

	/**
	 * Looks in the app's resources first and then in the system resources. It returns -1 for a
	 * null name or when the lookup throws, and 0 when neither lookup finds the name, since
	 * getIdentifier reports a miss as 0.
	 */
	public static int getViewIdByName(Context context, String idName) {
		int ret = -1;
		try {
			if (idName != null) {
				ret = context.getResources().getIdentifier(idName, "id", context.getPackageName());
				if (ret == 0) {
					ret = Resources.getSystem().getIdentifier(idName, "id", context.getPackageName());
				}
			}
		} catch (Exception ignored) {}
		return ret;
	}

	/**
	 * Searches from the front root view rather than from the activity's own window. The holder is
	 * built even when no view is found, so callers must check its view. Null is returned only when
	 * there is no valid current activity or an exception occurs.
	 */
	public static PromotionViewHolder findElement(Campaign campaign, boolean disableScroll){
		try {
			Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
			if(activity == null || !ViewUtils.isValidActivity(activity)) return null;

			SdkLogger.debug(LogCategory.FIND_ELEMENT,
					"FE: using V2 with desc: " + campaign.getData());
			
			WeakReference<View> rootView = new WeakReference<>(ViewUtils.getFrontRootView());

			return new PromotionViewHolder(findViewFromRoot(campaign, disableScroll, rootView), campaign);
		} catch (Exception e) {
			SdkLogger.error(LogCategory.FIND_ELEMENT, e.getMessage());
		}
		return null;
	}

	/**
	 * Version 1 uses ElementFinder and version 2 uses findElement. Any other version, or missing
	 * data, gives null. When shouldScroll is set and a view was found, its active flag comes from
	 * isViewShown with overlap detection. The disableScroll flag is forwarded as allowScroll, so a
	 * true value lets that check scroll ancestors.
	 */
	public static PromotionViewHolder findElementInActivity(WeakReference<Activity> activity, Campaign campaign, boolean disableScroll, boolean shouldScroll) {

		try {
			if (activity == null || activity.get() == null || activity.get().isFinishing()) {
				return null;
			}
			PromotionViewHolder promotionViewHolder = null;
			if(campaign.getData() != null) {
				if (campaign.getData().getVersion() == 1) {
					ElementFinder finder = new ElementFinder(activity.get(), campaign, disableScroll);
					promotionViewHolder = new PromotionViewHolder(finder.getFoundView(),
						campaign);
				} else if (campaign.getData().getVersion() == 2) {
					promotionViewHolder = ElementFinder2.findElement(campaign, disableScroll);
				}
			}
			// The weak reference is checked again because it can be cleared, or the activity can
			// start finishing, while the search runs.
			if (activity.get() != null && !activity.get().isFinishing() &&
					shouldScroll && promotionViewHolder != null && promotionViewHolder.getView() != null) {
				boolean isActive =
						isViewShown(promotionViewHolder.getView(), disableScroll, true);
				promotionViewHolder.setActive(isActive);
			}
			return promotionViewHolder;
		} catch (Exception e) {
			SdkLogger.logException(e);
		}

		return null;
	}

	public static Point getRelativePoint(ViewGroup base, View view) {
		return computeOffset(base,view);
	}

	/**
	 * Returns one view matching the description under rootView, or null. The rules come from the
	 * SDK-wide native config merged with the campaign's selector config. With accessibility id
	 * matching on, that is the only method tried. Otherwise the id is tried first, then a search
	 * by class name and text. When isRecyclerDescriptor is true, the root is a list and several
	 * matches give null instead of a best guess.
	 */
	public static View findViewByDescriptor(Campaign campaign, WeakReference<View> rootView, boolean isRecyclerDescriptor) {
		try {
			if(rootView.get() != null && campaign.getData() != null) {

				ElementDescription elDesc = campaign.getData();

				SelectorConfig feFlags = campaign.getFeFlags();
				String elementType = elDesc.getText();
				NativeConfig config = null;
				boolean ignoreID = false;
				boolean matchAccessebilityID = false;
				String textMatchRegex = null;
				boolean ignoreContentDescription = false;
				boolean ignoreClassType = false;
				LogCategory TAG = LogCategory.FIND_ELEMENT;
				try {
					AppConfig sdkData = ActivityTracker2.getInstance().getSdkData();
					NativeConfig sdkConfig = (sdkData != null && sdkData.getFeFlags() != null) ? sdkData.getFeFlags().getNativeConfig() : null;
					NativeConfig selectorConfig = (feFlags != null) ? feFlags.getNativeConfig() : null;
					// If reading either config throws, config stays null and every flag keeps its
					// default: ids are used, text and class name are compared, and no regex
					// applies.
					config = NativeConfig.mergeConfigs(sdkConfig, selectorConfig);
				} catch(Exception e) {
					SdkLogger.error(TAG, e.getMessage());
				}
				if(config != null) {
					ignoreID = config.isIgnoreId();
					matchAccessebilityID = config.isMatchAccessibilityId();
					ignoreContentDescription = config.isIgnoreText();
					ignoreClassType = config.isIgnoreClassName();
					if (!TextUtils.isEmpty(config.getTextMatchRegex())) {
						textMatchRegex = config.getTextMatchRegex();
					}
				}
				// This mode is exclusive: a miss returns null without falling back to id or type
				// matching.
				if (matchAccessebilityID) {
					SdkLogger.debug(TAG, "FE: Trying to find by accessibility id..");
					if (!TextUtils.isEmpty(elDesc.getAccessibilityId())) {
						if(rootView.get() == null) return null;
						View view = findViewByAccessibilityId(rootView, elDesc.getAccessibilityId());
						if (view != null) {
							SdkLogger.debug(TAG, "FE: Found by accessibility id!");
							return view;
						}
					}
					SdkLogger.debug(TAG, "FE: Failed to find by accessibility id");
					return null;
				}
				if (!ignoreID) {
					SdkLogger.debug(TAG, "FE: Trying to find by id..");
					View view = null;
					if (elDesc.getId() != View.NO_ID) {
						if(rootView.get() == null) return null;
						// findViewById returns the first match of a depth-first search, which
						// inside a list can be any of the repeated items.
						view = rootView.get().findViewById(elDesc.getId());

						// The stored numeric id may not match the current resources, so the stored
						// id name is resolved again and tried when it yields a different id.
						if (view == null && elDesc.getIdName() != null) {
							Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
							if (activity != null) {
								int id = getViewIdByName(activity, elDesc.getIdName());
								if (id != View.NO_ID && id != elDesc.getId()) {
									view = rootView.get().findViewById(id);
									SdkLogger.debug(TAG, "FE: Trying to find by idName..");
								}
							}
						}

						if (view != null) {
							// In recycler mode the same id repeats in every item. All views with
							// that id are collected and filtered by text and class. A single
							// survivor is returned. Anything else clears view, so the type search
							// below runs.
							if (isRecyclerDescriptor) {
								List<WeakReference<View>> descendants = findViewsById(rootView, elDesc.getId());
								if (descendants.size() > 1) {
									List<WeakReference<View>> filteredDescendants = new ArrayList<>();
									for (WeakReference<View> descendant : descendants) {
										boolean match = true;
										if (!ignoreContentDescription) {
											String descendantDesc = ViewUtils.collectText(descendant);
											// When a regex is set, it replaces the exact text
											// comparison.
											if (textMatchRegex != null) {
												match = matchesRegex(textMatchRegex, ViewUtils.collectText(descendant));
											} else if (elementType != null) {
												match = elementType.equals(descendantDesc);
											}
										}
										if (match && !ignoreClassType) {
											String descendantClassType = ViewUtils.getSimpleClassName(view.getClass());
											match = descendantClassType == null || descendantClassType.equalsIgnoreCase(elDesc.getClassName());
										}
										if (match) {
											filteredDescendants.add(descendant);
										}
									}

									if (filteredDescendants.size() == 1) {
										return filteredDescendants.get(0).get();
									} else {
										view = null;
									}
								}
							}
						}
					}

					// A path of two or more nodes refines the id match. The result replaces view
					// only if it has the same id, which picks the right copy when the id repeats.
					if (view != null && elDesc.getXpath() != null &&
							elDesc.getXpath().getNodes() != null && elDesc.getXpath().getNodes().size() > 1) {
						try {
							List<ViewKey> nodes = elDesc.getXpath().getNodes();
							List<Integer> indexPath = elDesc.getXpath().getIndexPath();
							// Walks back from the second-to-last node to the nearest one with an
							// id, then follows the index path child by child from there. Only that
							// first node with an id is used. Example: nodes [A with id, B without
							// id, target] and index path [0, 2, 1]: B is skipped, A is looked up,
							// then A's child 2 is taken, then that child's child 1.
							for (int i = nodes.size() - 2; i >= 0; i--) {
								ViewKey key = nodes.get(i);
								if (key.getElementId() != View.NO_ID) {
									if(rootView.get() == null) return null;
									View firstView = rootView.get().findViewById(key.getElementId());
									for (int j = i + 1; j < indexPath.size(); j++) {
										if (firstView instanceof ViewGroup) {
											firstView = ((ViewGroup) firstView).getChildAt(indexPath.get(j));
										}
									}
									if (firstView != null && firstView.getId() == view.getId()) {
										view = firstView;
									}
									break;
								}
							}
						} catch (Exception e) {
							SdkLogger.error(TAG, e.getMessage());
						}
					}

					// An id match is accepted only when its simple class name equals the stored
					// one ignoring case (unless class names are ignored) and its text matches the
					// regex, if one is set. Otherwise the code falls through to the type search.
					if (view != null) {
						String descendantClassType = ViewUtils.getSimpleClassName(view.getClass());
						if ((ignoreClassType || (descendantClassType != null && descendantClassType.equalsIgnoreCase(elDesc.getClassName()))) &&
								(textMatchRegex == null || matchesRegex(textMatchRegex, ViewUtils.collectText(new WeakReference<>(view))))){
							SdkLogger.debug(TAG, "FE: Found by id!");
							return view;
						}
					}
				}

				// Step 2 : find by type
				SdkLogger.debug(TAG, "FE: Trying to find by type..");
				if(rootView.get() == null) return null;
				// A null class name makes matchesType accept every view, so when class names are
				// ignored, every view in the tree becomes a candidate.
				List<WeakReference<View>> descendants =
						findViewsByDesc(rootView, ignoreClassType ? null : elDesc.getClassName());

				List<WeakReference<View>> filteredDescendants = new ArrayList<>();
				// Without a regex, the text must equal the stored text exactly, so a null stored
				// text excludes every candidate.
				if(!ignoreContentDescription) {
					for (WeakReference<View> descendant : descendants) {
						String descendantDesc = ViewUtils.collectText(descendant);
						if (textMatchRegex != null) {
							if (matchesRegex(textMatchRegex, ViewUtils.collectText(descendant))) {
								filteredDescendants.add(descendant);
							}
						} else if (elementType != null && elementType.equals(descendantDesc)) {
							filteredDescendants.add(descendant);
						}
					}
				} else {
					filteredDescendants.addAll(descendants);
				}

				// An item-level search refuses to choose between several matches or none.
				if(isRecyclerDescriptor && filteredDescendants.size() != 1) return null;

				if (filteredDescendants.size() == 1) {
					SdkLogger.debug(TAG,
							"FE: Found by type, one element: " + filteredDescendants.get(0).get());
					return filteredDescendants.get(0).get();
				} else if (filteredDescendants.size() > 1) {
					// With several candidates and no stored path there is nothing to rank them by.
					if (elDesc.getXpath() == null) {
						return null;
					}
					SdkLogger.debug(TAG,
							"FE: Found by type number of elements: " + filteredDescendants);
					String target = elDesc.getXpath().toPathString();

					View result = null;
					int minDistance = -1;
					// Candidates whose index depth differs from the stored path by more than 5 are
					// skipped, and hidden ones are dropped. The rest are ranked by edit distance
					// between path strings. Because the comparison is <=, a later candidate wins a
					// tie: distances 3, 2, 2 pick the third.
					for (WeakReference<View> descendant : filteredDescendants) {

						if(descendant.get() == null) continue;

						NodePath candidate = ViewPaths.buildPath(descendant.get());
						candidate.setFlagged(ignoreClassType);
						if (Math.abs(candidate.getIndexDepth() - elDesc.getXpath().getIndexDepth()) > 5){
							continue;
						}

						boolean isShown = descendant.get() == null || (descendant.get().getWidth() > 0
								&& descendant.get().getHeight() > 0
								&& descendant.get().isShown()) && descendant.get().getVisibility() == View.VISIBLE;

						int distance = levenshteinDistance(candidate.toPathString(),target);

						if(!isShown) continue;
						if (minDistance == -1 || distance <= minDistance) {
							result = descendant.get();
							minDistance = distance;
						}
					}

					return result;
				}}
		} catch (Exception e) {
			SdkLogger.error(LogCategory.FIND_ELEMENT, e.getMessage());
		}
		return null;
	}

	/**
	 * When the description carries a list description, the lookup runs in stages. The list
	 * container is found first by recursion, then the item inside it, and the final descriptor
	 * search runs with that item as root. Without a list description this is findViewByDescriptor
	 * on rootView.
	 */
	public static View findViewFromRoot(Campaign campaign, boolean disableScroll, WeakReference<View> rootView) {

		try {
            ElementDescription elDesc = campaign.getData();
			if (elDesc != null) {
				if (elDesc.getListDescription() != null) {
					// The nested container lookup gets a fresh selector config with text matching
					// turned off, provided a new SelectorConfig carries a native config. The
					// container is then not identified by its text.
					SelectorConfig selectorFeFlags = new SelectorConfig();
					if (selectorFeFlags.getNativeConfig() != null) {
						selectorFeFlags.getNativeConfig().setIgnoreText(true);
					}
					View listView = findViewFromRoot(new Campaign(elDesc.getListDescription(), selectorFeFlags),
							disableScroll, rootView);
					if (listView != null) {
						Integer selectionState = elDesc.getSelectionState();
						// With no stored selection state, the target is first searched across the
						// whole list in recycler mode. For a RecyclerView, the list's direct child
						// holding the result must also pass ensureVisibleInRecycler before the
						// result is returned.
						if (selectionState == null) {
							WeakReference<View> ref = new WeakReference<>(listView);
							View result = findViewByDescriptor(campaign, ref, true);
							if (result != null) {
								boolean continueSearch = true;
								if (listView instanceof RecyclerView) {
									View descendant = result;
									// Climbs until the parent is the list itself, leaving
									// descendant as the item view that contains result.
									while (descendant.getParent() != null && !descendant.getParent().equals(listView)) {
										descendant = (View) descendant.getParent();
									}
									continueSearch = ensureVisibleInRecycler(descendant, (RecyclerView) listView, disableScroll);
								}
								if (continueSearch) {
									return result;
								}
							}
						}

						// Fallback: the item at the stored selection state, or at the stored list
						// position when there is none, becomes the new root. The cast assumes the
						// container is a ViewGroup, and a failure is caught below.
						View descendant = findViewInContainer((ViewGroup) listView, selectionState != null ? elDesc.getSelectionState() : elDesc.getViewPositionInList(), disableScroll);
						if (descendant == null) {
							return null;
						}
						rootView = new WeakReference<>(descendant);
					}
				}
			}
			return findViewByDescriptor(campaign, rootView, false);
		} catch (Exception e) {
			SdkLogger.error(LogCategory.FIND_ELEMENT, e.getMessage());
		}
		return null;
	}
	
	/**
	 * Only adapter views and RecyclerViews are handled; any other container gives null.
	 */
	public static View findViewInContainer(ViewGroup vg, int viewPositionInList, boolean allowScroll) {
		if (vg instanceof AdapterView) {
			return findViewInAdapter((AdapterView) vg, viewPositionInList,
					allowScroll);
		} else if (vg instanceof RecyclerView) {
			return findViewInRecycler((RecyclerView) vg, viewPositionInList,
					allowScroll);
		}
		return null;
	}

	/**
	 * Returns the item view at the position if it is laid out, or the selected view when that
	 * position is selected. Otherwise it posts a scroll (when allowed) and returns null, so the
	 * caller must search again after the scroll.
	 */
	public static View findViewInAdapter(AdapterView adapterView,
			int viewPositionInList, boolean allowScroll) {
		View result = null;
		try {
			result = ViewUtils.getViewAtPosition(viewPositionInList,adapterView);
			if (result == null) {
				if (adapterView.getSelectedItemPosition() == viewPositionInList) {
					result = adapterView.getSelectedView();
				} else if (allowScroll) {
					Handler uiHandler = new Handler(Looper.getMainLooper());
					uiHandler.post(new AdapterScrollRunnable(adapterView,viewPositionInList));
				}
			}
		} catch (Exception e) {
			SdkLogger.error(LogCategory.FIND_ELEMENT, e.getMessage());
		}
		return result;
	}

	/**
	 * Looks the item up by adapter position. If that call throws, the child at the same index
	 * among the laid-out children is used. The item is returned only when ensureVisibleInRecycler
	 * accepts it. Otherwise a smooth scroll is started when allowed, and null is returned for a
	 * later search.
	 */
	public static View findViewInRecycler(RecyclerView parent,
			int viewPositionInList, boolean allowScroll) {
		try {
			View result = null;

			try {
				RecyclerView.ViewHolder holder = parent
						.findViewHolderForAdapterPosition(viewPositionInList);
				if (holder != null) {
					result = holder.itemView;
				}
			} catch (Throwable t) {
				if (viewPositionInList < parent.getChildCount()) {
					result = parent.getChildAt(viewPositionInList);
				}
			}
			if (ensureVisibleInRecycler(result, parent, allowScroll)) {
				return result;
			} else if (allowScroll) {
				ViewFinder.smoothScrollRecycler(parent, viewPositionInList);
			}
		} catch (Exception e) {
			SdkLogger.error(LogCategory.FIND_ELEMENT,
					"Error while trying to access RecyclerView via Reflection. error: %s", e.getMessage());
		}
		return null;
	}

	/**
	 * Depth-first collection of every view with the id, the root included, each in a new weak
	 * reference. Child groups are handled by recursion, which checks their own id. The root is
	 * cast to ViewGroup, so a plain view as root yields at most itself and the cast failure is
	 * logged.
	 */
	public static List<WeakReference<View>> findViewsById(WeakReference<View> viewGroup, int id) {
		List<WeakReference<View>> descendants = new ArrayList<WeakReference<View>>();
		if(viewGroup.get() == null) return descendants;

		try {
			if (viewGroup.get().getId() == id) {
				descendants.add(viewGroup);
			}

			int childCount = ((ViewGroup) viewGroup.get()).getChildCount();
			// The reference is checked on each step so the walk stops if the root is collected
			// partway through.
			for (int i = 0; i < childCount && viewGroup.get() != null; i++) {

				View child = ((ViewGroup) viewGroup.get()).getChildAt(i);
				if (child instanceof ViewGroup) {
					descendants.addAll(findViewsById(new WeakReference<>(child), id));
				} else if (child.getId() == id) {
					descendants.add(new WeakReference<>(child));
				}
			}
		} catch (Exception e) {
			SdkLogger.error(LogCategory.FIND_ELEMENT, e.getMessage());
		}
		return descendants;
	}

	/**
	 * Uses the same traversal as findViewsById but matches the exact simple class name, and a null
	 * className matches every view. Results come in pre-order, each parent before its children.
	 */
	public static List<WeakReference<View>> findViewsByDesc(WeakReference<View> viewGroup, String className) {
		List<WeakReference<View>> descendants = new ArrayList<WeakReference<View>>();
		if(viewGroup.get() == null) return descendants;

		try {

			if (matchesType(viewGroup.get(), className)) {
				descendants.add(viewGroup);
			}

			if (viewGroup.get() instanceof ViewGroup) {
				int childCount = ((ViewGroup) viewGroup.get()).getChildCount();
				for (int i = 0; i < childCount && viewGroup.get() != null; i++) {
					View child = ((ViewGroup) viewGroup.get()).getChildAt(i);
					if (child instanceof ViewGroup) {
						descendants.addAll(findViewsByDesc(new WeakReference<>(child), className));
					} else if (matchesType(child, className)) {
						descendants.add(new WeakReference<>(child));
					}
				}
			}
		} catch (Exception e) {
			SdkLogger.error(LogCategory.FIND_ELEMENT, e.getMessage());
		}
		return descendants;

	}

    /**
     * Lookup path for web content. The campaign id must parse as a long, or NumberFormatException
     * reaches the caller. The bridge's result goes to a FindCallback, which resolves the native
     * holder and calls callback.
     */
    public static void findElementAsync(final Campaign campaign, final boolean disableScroll, final FindResultCallback callback) {
		WebViewJsBridge.getInstance().findElementByKey(Long.parseLong(campaign.getId()), campaign, disableScroll, new FindCallback(callback, disableScroll));
    }

	/**
	 * Collapses the app bar of the nearest enclosing CoordinatorLayout, if there is one, then
	 * posts a scroll of v to target. v must be a ViewGroup, or the cast throws and the error is
	 * logged.
	 */
	public static void scrollIntoView(View v, View target) {
		try {
			ViewParent coordinatorLayout = v.getParent();
			while (coordinatorLayout != null) {
				if (coordinatorLayout instanceof CoordinatorLayout) {
					break;
				}
				coordinatorLayout = coordinatorLayout.getParent();
			}

			Object appBar = coordinatorLayout != null ? ViewFinder.findAppBarLayout((ViewGroup)coordinatorLayout) : null;
			if (null != appBar) {
				collapseAppBarReflectively(v, appBar, coordinatorLayout);
			}
			scrollGroupTo((ViewGroup) v, target);
		} catch (Throwable t) {
			SdkLogger.error(LogCategory.FIND_ELEMENT, t.getMessage());
		}
	}

	/**
	 * Uses reflection to get the AppBarLayout's layout params, their behavior, and the behavior's
	 * onNestedPreScroll, then posts a NestedScrollRunnable to call it on the main thread.
	 * ViewFinder.collapseAppBar runs afterward whether or not the reflective steps succeeded.
	 */
	public static void collapseAppBarReflectively(View v, Object appBar, Object coordinatorLayout){
		try {
			if (appBar != null && coordinatorLayout != null) {
				if (AppBarLayout.class.isInstance(appBar)) {
					Method getLayoutParams = appBar.getClass().getMethod("getLayoutParams");
					getLayoutParams.setAccessible(true);

					Object appBarLayoutParams = getLayoutParams.invoke(appBar);
					if (appBarLayoutParams != null) {
						Method getBehavior = appBarLayoutParams.getClass().getMethod("getBehavior");
						getBehavior.setAccessible(true);

						Object appBarLayoutBehavior = getBehavior.invoke(appBarLayoutParams);
						if (appBarLayoutBehavior != null) {
							// getMethod needs exact parameter types, so only an overload declared
							// with the coordinator's runtime class as its first parameter is
							// found.
							Method onNestedPreScroll = appBarLayoutBehavior.getClass().getMethod("onNestedPreScroll",
									coordinatorLayout.getClass(), View.class, View.class, int.class,
									int.class, int[].class);
							onNestedPreScroll.setAccessible(true);

							Handler uiHandler = new Handler(Looper.getMainLooper());
							uiHandler.post(new NestedScrollRunnable(onNestedPreScroll, appBarLayoutBehavior,
									coordinatorLayout, appBar, v));
						}
					}
				}
			}
		} catch (Exception e) {
			SdkLogger.debug(LogCategory.FIND_ELEMENT,
					"handleAppBarLayoutCollapseUsingReflection Exception: " + e);
		}
		if (appBar != null) {
			ViewFinder.collapseAppBar(appBar);
		}
	}

	/**
	 * Visibility test with no scrolling and no overlap check.
	 */
	public static boolean isVisibleOnScreen(View v) {
		return isViewShown(v, false, false);
	}

    /**
     * Returns true when target exists and either the recycler or the target passes isViewShown.
     * The recycler check may itself scroll ancestors when allowScroll is set. With scrolling
     * allowed, a scrollBy revealing the clipped part is also posted. Example: a target 300 high
     * with 200 visible gives diffHeight 100. dy is +100 when rect.top exceeds the distance from
     * rect.bottom to the recycler's height, and -100 otherwise.
     */
    public static boolean ensureVisibleInRecycler(View target, RecyclerView recyclerView, boolean allowScroll) {
		boolean toScroll = true;
		if (target != null && (isViewShown(recyclerView, allowScroll, true) || isViewShown(target, false, true))) {
			if(!allowScroll) return true;
			try {
				Rect rect = ViewGeometry.getVisibleRect(target);
				int diffWidth = Math.abs(target.getWidth() - rect.width());
				int diffHeight = Math.abs(target.getHeight() - rect.height());

				int dx = 0;
				if (diffWidth > 0 && target.getWidth() < recyclerView.getWidth()) {
					dx = (rect.left > Math.abs(rect.right - recyclerView.getWidth())) ? diffWidth : diffWidth * -1;
				}
				int dy = 0;
				if (diffHeight > 0 && target.getHeight() < recyclerView.getHeight()) {
					dy = (rect.top > Math.abs(rect.bottom - recyclerView.getHeight())) ? diffHeight : diffHeight * -1;
				}

				// Nothing is posted when, on every clipped axis, the target is larger than the
				// recycler and so could never fit.
				if ((diffWidth > 0 && recyclerView.getWidth() >= target.getWidth()) || (diffHeight > 0 && recyclerView.getHeight() >= target.getHeight())) {
					Handler uiHandler = new Handler(Looper.getMainLooper());
					uiHandler.post(new ScrollRunnable(recyclerView, dx, dy));
				}
			} catch (Exception e) {
				SdkLogger.error(LogCategory.FIND_ELEMENT, e.getMessage());
			}
		} else {
			toScroll = false;
		}
		return toScroll;
	}

	public static boolean matchesType(View view, String className) {
		String simpleClassName = ViewUtils.getSimpleClassName(view.getClass());
		return className == null || (simpleClassName != null && simpleClassName.equals(className));
	}

	/**
	 * A view counts as shown when it has nonzero size, is VISIBLE and has a visible global rect.
	 * In addition, at most 30% of both its width and its height may be clipped, unless it is at
	 * least as wide or tall as the root view. Unless in split screen or with overlap detection
	 * off, isCoveredBy must also accept it. Example: height 100 with 75 visible clips 25, under
	 * the limit of 30. With allowScroll, ancestors are scrolled when the view is not fully visible
	 * and also when the test fails.
	 */
	public static boolean isViewShown(View view, boolean allowScroll, boolean shouldDetectOverlappingViews) {
		try {
			if (view != null && view.getWidth() > 0 && view.getHeight() > 0
					&& view.getVisibility() == View.VISIBLE) {
				Rect visibleRect = new Rect();
				View rootView = view.getRootView();

				boolean isSplitScreen = ViewUtils.isSplitScreen();
				Point size = ViewUtils.getViewSize(rootView);
				boolean visible = view.getGlobalVisibleRect(visibleRect);

				int diffWidth = Math.abs(view.getWidth() - visibleRect.width());
				int diffHeight = Math.abs(view.getHeight() - visibleRect.height());

				// Each axis counts as fully visible when nothing is clipped, or when the view is
				// larger than the root on that axis, where full visibility is impossible.
				boolean isFullyVisible = (diffWidth == 0
						|| size.x < view.getWidth())
						&& (diffHeight == 0
						|| size.y < view.getHeight());

				if (visible && (diffHeight <= (0.3f * view.getHeight())
						&& diffWidth <= (0.3f * view.getWidth())
						||  size.x <= view.getWidth()
						|| size.y <= view.getHeight())
						&&
						(isSplitScreen || !shouldDetectOverlappingViews || (rootView != null && isCoveredBy(new WeakReference<>(view),new WeakReference<>(rootView))))) {
					if (allowScroll && !isFullyVisible) {
						scrollParentsToView(view);
					}
					return true;
				} else if (allowScroll) {
					try {
						scrollParentsToView(view);
					} catch (Exception e) {
						SdkLogger.error(LogCategory.FIND_ELEMENT, "Crashed while tyring to scroll. error: %s", e.getMessage());
					}
				}
			}
		} catch (Exception e) {
			SdkLogger.error(LogCategory.FIND_ELEMENT, e.getMessage());
		}
		return false;
	}
	
	/**
	 * The whole text must match, not just a substring. Null text or an invalid pattern gives
	 * false, and the pattern is compiled again on every call.
	 */
	public static boolean matchesRegex(String regex,String text){
		try {
			if (text != null) {
				return Pattern.compile(regex).matcher(text).matches();
			}
		}
		catch(Exception e) {
			SdkLogger.error(LogCategory.FIND_ELEMENT, e.getMessage());
		}
		return false;
	}

	/**
	 * Finds the topmost views over the view's visible rect. Returns true when the last one has the
	 * view's id or ViewUtils.containsView holds for the pair. An empty stack or a collected view
	 * gives false, and root must be a ViewGroup.
	 */
	static public boolean isCoveredBy(WeakReference<View> view, WeakReference<View> root) {
		try {
			Rect r = new Rect();
			if(view.get() == null) return false;
			view.get().getGlobalVisibleRect(r);
			ArrayList<WeakReference<View>> viewStack = ViewFinder.filterTopmostViews(new WeakReference<>((ViewGroup)root.get()),r);
			if (viewStack.size() <= 0){
				return false;
			} else {
				View topView = viewStack.get(viewStack.size()-1).get();
				if (topView != null && (topView.getId() == view.get().getId() || ViewUtils.containsView(view,new WeakReference<>(topView)))) {
					return true;
				}
				return false;
			}
		} catch (Exception e) {
			SdkLogger.error(LogCategory.FIND_ELEMENT, e.getMessage());
		}
		return false;
	}

	// Edit distance between two path strings; the first column of each row starts at row
	public static int levenshteinDistance(String a, String b) {
		// Keeps a single row of the edit table over a's characters, with nw holding the diagonal
		// cell from the previous row. Example: "abc" against "abd" gives 1, one substitution. Time
		// grows with the product of the two lengths.
		int[] costs = new int[a.length() + 1];
		for (int j = 0; j < costs.length; j++)
			costs[j] = j;
		for (int i = 1; i <= b.length(); i++) {
			int nw = costs[0];
			costs[0] = i;
			for (int j = 1; j <= a.length(); j++) {
				int cj = Math.min(1 + Math.min(costs[j], costs[j - 1]),
						a.charAt(j - 1) == b.charAt(i - 1) ? nw : nw + 1);
				nw = costs[j];
				costs[j] = cj;
			}
		}
		return costs[a.length()];
	}

	/**
	 * Sums left and top offsets from descendant up to base, then subtracts half the size
	 * difference so that scrolling to the result centers the descendant. Example: top 1500 within
	 * base, base height 1000, descendant height 200 gives y = 1500 - 400 = 1100. Scroll offsets of
	 * intermediate parents are not included. base must be an ancestor, or the walk hits a null
	 * parent and a partly summed point is returned.
	 */
	public static Point computeOffset(ViewGroup base, View descendant) {
		Point point = new Point(descendant.getLeft(), descendant.getTop());
		try {
			ViewParent current = descendant.getParent();
			while (!current.equals(base)) {
                ViewGroup newCurrent = (ViewGroup) current;
                point.x += newCurrent.getLeft();
                point.y += newCurrent.getTop();
                current = newCurrent.getParent();
            }
			point.x -= (base.getWidth() - descendant.getWidth()) / 2;
				point.y -= (base.getHeight() - descendant.getHeight()) / 2;
		} catch (Exception e) {
			SdkLogger.error(LogCategory.FIND_ELEMENT, e.getMessage());
		}
		return point;
	}
	
	/**
	 * Find view using its accessibility ID (content description).
	 */
	public static View findViewByAccessibilityId(WeakReference<View> viewGroup, String targetId) {
	    // Depth-first search over children only, so the root's own content description is never
	    // compared. The first child whose content description equals targetId wins, and the loop
	    // stops once a nested search returns a view. An empty targetId gives null.
	    View view = null;
	    if(viewGroup.get() == null) return null;
	    if (viewGroup.get() instanceof android.view.ViewGroup) {
	        String id = null;
	        int childCount = ((android.view.ViewGroup)viewGroup.get()).getChildCount();
		    try {
			    if (!TextUtils.isEmpty(targetId)) {
				    for (int i = 0; i < childCount && view == null && viewGroup.get() != null; i++) {
					    if(viewGroup.get() instanceof  android.view.ViewGroup) {
						    View child = ((android.view.ViewGroup) viewGroup.get()).getChildAt(i);
						    CharSequence childId = child.getContentDescription();
						    if (childId != null) {
							    id = childId.toString();
						    }

						    if (targetId.equals(id)) {
							    return child;
						    } else {
							    if (child instanceof android.view.ViewGroup) {
								    view = findViewByAccessibilityId(new WeakReference<>(child),
										    targetId);
							    }
						    }
					    }
				    }
			    }
		    } catch (Exception e) {
			    SdkLogger.error(LogCategory.FIND_ELEMENT, "Failed to find element by accessibility Id " + e.getMessage());
		    }
	    }
	    return view;
	}

	/**
	 * Walks every ancestor. Scroll views get a posted scroll to view, and NestedScrollViews go
	 * through scrollIntoView, which also collapses an enclosing app bar. CoordinatorLayouts have
	 * their AppBarLayout collapsed. Outer containers use the same view as target and measure the
	 * offset through their own descendants.
	 */
	public static void scrollParentsToView(View view) {
		try {
			ViewParent parent = view.getParent();
			while (parent != null) {
				if (parent instanceof ScrollView || parent instanceof HorizontalScrollView) {
					scrollGroupTo((ViewGroup) parent, view);
				}
				if(parent instanceof NestedScrollView) {
					scrollIntoView((View) parent, view);
				}
				if (CoordinatorLayout.class.isInstance(parent)) {
					Object appBar = ViewFinder.findAppBarLayout((ViewGroup)parent);
					if (appBar instanceof AppBarLayout) {
						ViewFinder.collapseAppBar(appBar);
					}
				}
				parent = parent.getParent();
			}
		} catch (Throwable t) {
			SdkLogger.error(LogCategory.FIND_ELEMENT, t.getMessage());
		}
	}

	/**
	 * Posting defers the scroll to the main thread, and the offset is computed when the runnable
	 * runs, against the layout at that moment.
	 */
	public static void scrollGroupTo(ViewGroup group,View target){
		Handler uiHandler = new Handler(Looper.getMainLooper());
		uiHandler.post(new ScrollToRunnable(group, target));
	}


}
