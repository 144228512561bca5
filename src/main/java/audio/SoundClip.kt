package audio

typealias SoundClip = sound.SoundClip
