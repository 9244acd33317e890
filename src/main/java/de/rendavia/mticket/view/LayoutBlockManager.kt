/*
 * Adds views to container as the blocks arrive: an optional title TextView for each block, then
 * one LayoutFieldManager for each of its fields. Every block is kept with its field managers, for
 * getBlocks.
 */
package de.rendavia.mticket.view

import android.widget.TextView
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.rendavia.mticket.model.product.LayoutBlock

/**
 * Builds the form of a product's layout blocks into container: each block's title, then its
 * fields; read-only fields cannot be changed.
 */
class LayoutBlockManager(private val fragment: Fragment, private val container: ViewGroup, private val readOnly: Boolean) {

    /** A block of the form and the managers of its fields. */
    class Block(val layoutBlock: LayoutBlock, val fields: List<LayoutFieldManager>)

    private val blocks = mutableListOf<Block>()

    fun addBlocks(layoutBlocks: List<LayoutBlock>) {
        layoutBlocks.forEach { block ->
            block.title?.let { title -> container.addView(TextView(fragment.requireContext()).apply { text = title }) }
            // Field managers are created in field order with the same container and readOnly flag;
            // calling addBlocks again appends and never replaces.
            blocks.add(Block(block, block.fields.map { LayoutFieldManager(it, container, readOnly) }))
        }
    }

    fun getBlocks(): List<Block> = blocks
}
