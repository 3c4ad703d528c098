package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.text.style.URLSpan;
import android.view.View;

import java.lang.ref.WeakReference;

@SuppressLint("ParcelCreator")
public class Clickify$Span extends URLSpan
        {
            Clickify$Span(ViewActionListener listener, String value, boolean weak)
            {
                // The URL is empty because onClick never opens it. The span serves only to route
                // the click.
                super("");
                if (listener != null)
                {
                    // With weak set, the span does not keep the listener alive. After it is
                    // collected, clicks only invalidate the view.
                    if (weak)
                        weakListener = new WeakReference(listener);
                    else
                        this.listener = listener;
                }
                linkValue = value;
            }

            private String linkValue;
            private ViewActionListener listener;
            private WeakReference weakListener;

            @Override
            public void onClick(View view)
            {
            	ViewActionListener l = listener;
            	if (l == null)
            	{
            		WeakReference w = weakListener;
            		if (w != null)
            			l = (ViewActionListener)w.get();
            	}
                if (l != null)
                    l.onAction(linkValue, view);
                // The view is redrawn after every click, even when no listener is left.
                view.invalidate();
            }
        }
