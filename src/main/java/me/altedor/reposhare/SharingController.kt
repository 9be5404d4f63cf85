package me.altedor.reposhare

/**
 * Reading this before it is assigned throws UninitializedPropertyAccessException.
 */
lateinit var share: SharingController.Sharing
