/*
 * Provides a Backend implementation covering registration, rentals, pausing, reservations, credit,
 * photo upload and invoices, each as a suspend function that answers with a Kotlin Result rather
 * than a bare value. Most operations take one API request object and return the matching API
 * response type inside that Result.
 */
package net.belteria.rentalmanager.backend

import net.belteria.rentalmanager.api.API
import net.belteria.rentalmanager.api.Backend
import net.belteria.rentalmanager.data.Provider

/**
 * The class declares no properties, so instances share no state between calls.
 */
class MockBackend : Backend {
    /**
     * Register, unregister and updateUid return Result<Unit>, so a caller learns only whether the
     * call succeeded and gets no payload back.
     */
    override suspend fun register(data: API.Register.Request): Result<Unit> {
        TODO("Not yet implemented")
    }

    override suspend fun unregister(data: API.Unregister.Request): Result<Unit> {
        TODO("Not yet implemented")
    }

    override suspend fun updateUid(data: API.UpdateUid.Request): Result<Unit> {
        TODO("Not yet implemented")
    }

    override suspend fun rent(data: API.Rent.Request): Result<API.Rent.Response> {
        TODO("Not yet implemented")
    }

    override suspend fun createRentalOrder(data: API.CreateRentalOrder.Request): Result<API.CreateRentalOrder.Response> {
        TODO("Not yet implemented")
    }

    override suspend fun pauseRental(data: API.PauseRent.Request): Result<API.PauseRent.Response> {
        TODO("Not yet implemented")
    }

    override suspend fun unpauseRental(data: API.UnpauseRent.Request): Result<API.UnpauseRent.Response> {
        TODO("Not yet implemented")
    }

    override suspend fun detailedRentalOrder(data: API.DetailedRentalOrder.Request): Result<API.DetailedRentalOrder.Response> {
        TODO("Not yet implemented")
    }

    override suspend fun detailedReservation(data: API.DetailedReservation.Request): Result<API.DetailedReservation.Response> {
        TODO("Not yet implemented")
    }

    override suspend fun historicRentals(data: API.HistoricRentals.Request): Result<API.HistoricRentals.Response> {
        TODO("Not yet implemented")
    }

    override suspend fun activeRentals(data: API.ActiveRentals.Request): Result<API.ActiveRentals.Response> {
        TODO("Not yet implemented")
    }

    override suspend fun state(data: API.State.Request): Result<API.State.Response> {
        TODO("Not yet implemented")
    }

    override suspend fun open(data: API.Open.Request): Result<API.Open.Response> {
        TODO("Not yet implemented")
    }

    override suspend fun endRent(data: API.EndRent.Request): Result<API.EndRent.Response> {
        TODO("Not yet implemented")
    }

    /**
     * Unlike the request-object methods, this takes the token string directly and returns a plain
     * List of Provider inside the Result.
     */
    override suspend fun userRentalProviders(token: String): Result<List<Provider>> {
        TODO("Not yet implemented")
    }

    /**
     * This takes no arguments, so nothing from the caller, not even a token, can shape the
     * provider list it returns.
     */
    override suspend fun rentalProviders(): Result<List<Provider>> {
        TODO("Not yet implemented")
    }

    override suspend fun createReservation(data: API.CreateReservation.Request): Result<API.CreateReservation.Response> {
        TODO("Not yet implemented")
    }

    override suspend fun cancelReservation(data: API.CancelReservation.Request): Result<API.CancelReservation.Response> {
        TODO("Not yet implemented")
    }

    override suspend fun activeReservations(data: API.ActiveReservations.Request): Result<API.ActiveReservations.Response> {
        TODO("Not yet implemented")
    }

    override suspend fun currentCredit(data: API.CurrentCredit.Request): Result<API.CurrentCredit.Response> {
        TODO("Not yet implemented")
    }

    override suspend fun uploadPhoto(data: API.UploadPhoto.Request): Result<API.UploadPhoto.Response> {
        TODO("Not yet implemented")
    }

    override suspend fun requestInvoice(data: API.Invoice.Request): Result<API.Invoice.Response> {
        TODO("Not yet implemented")
    }
}
