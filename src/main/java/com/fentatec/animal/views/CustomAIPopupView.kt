package com.fentatec.animal.views

typealias CustomAIPopupView = CustomListAIPopupView
