/*
 * Displays the title and data URI of whichever intent started the activity or most recently
 * reached it, in a single TextView.
 */
package com.ralmera.cellitnews.kabb

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

/**
 * Shows the story that a tapped widget row names: its title and its address.
 */
class MainActivity : Activity() {

    private lateinit var storyView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        storyView = TextView(this)
        setContentView(storyView)
        showStory(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() matching the story that is now on screen.
        setIntent(intent)
        showStory(intent)
    }

    private fun showStory(intent: Intent) {
        val title = intent.getStringExtra("title") ?: getString(R.string.app_name)
        // listOfNotNull drops a missing data URI, which leaves just the title; a missing title
        // falls back to app_name.
        storyView.text = listOfNotNull(title, intent.dataString).joinToString("\n")
    }
}
