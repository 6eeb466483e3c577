/*
 * Stand-in for the ad SDK, which is not served: the entry to personalization settings that a
 * dislike dialog may offer. The app only keeps it, so it has no members.
 */
package com.bytedance.sdk.openadsdk;

public final class PersonalizationPrompt {
    PersonalizationPrompt() {
    }
}
