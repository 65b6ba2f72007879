package app.core;

import app.fragment.HubFragment;

/**
 * The container fragment role is HubFragment's child-fragment stack.
 */
public class BaseContainerFragment extends HubFragment {
}
