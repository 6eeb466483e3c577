/*
 * Stand-in for Anko (org.jetbrains.anko), which is not served: starts an activity with its extras
 * given as pairs.
 */
package org.jetbrains.anko.internals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

import kotlin.Pair;

public final class AnkoInternals {

    private AnkoInternals() {
    }

    public static void internalStartActivity(Context context, Class<? extends Activity> activity, Pair<String, ?>[] params) {
        Intent intent = new Intent(context, activity);
        Bundle extras = new Bundle();
        for (Pair<String, ?> param : params) {
            Object value = param.getSecond();
            if (value == null) {
                extras.putSerializable(param.getFirst(), null);
            } else if (value instanceof Parcelable) {
                extras.putParcelable(param.getFirst(), (Parcelable) value);
            } else if (value instanceof Serializable) {
                extras.putSerializable(param.getFirst(), (Serializable) value);
            } else {
                // Anko throws its own AnkoException here instead.
                throw new IllegalArgumentException("Intent extra " + param.getFirst() + " has wrong type " + value.getClass().getName());
            }
        }
        intent.putExtras(extras);
        if (!(context instanceof Activity)) {
            // Anko adds no such flag; this stub does for a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
