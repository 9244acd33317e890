/*
 * Common view of a product for screens and ProductDescriptionAssembler, which BaseProduct
 * implements.
 */
package de.rendavia.mticket.model.product

/**
 * A product as a screen shows it: its identifier, its name and the form of its layout blocks.
 */
interface PresentableProduct {
    val productIdentifier: ProductIdentifier

    val name: String?

    val layoutBlocks: List<LayoutBlock>
}
