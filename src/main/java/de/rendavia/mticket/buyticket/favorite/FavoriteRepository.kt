package de.rendavia.mticket.buyticket.favorite

/**
 * The customer's favourite products. The manifest sync is handed it but calls none of it; its
 * members come with the screens that use them.
 */
class FavoriteRepository
