package com.renronia.app.aideprofessionals.features.consultation
